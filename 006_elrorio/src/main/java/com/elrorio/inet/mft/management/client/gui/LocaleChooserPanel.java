/*
 * Provides a wizard step for choosing one locale from the supplied list, shown in a combo box with
 * a LocaleListCellRenderer under a localized header. Its name and description come from public
 * keys, and toString returns the name so the step can label itself wherever it is listed. The step
 * accepts any selection.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.resources.StringResource;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public final class LocaleChooserPanel extends WizardStepPanel {

    public static final String nameKey = xorDecode(toXorChars(""));
    public static final String descriptionKey = xorDecode(toXorChars(""));

    private static final String labelKey      = xorDecode(toXorChars(""));

    private final JComboBox localeCombo;

    private final String name;
    private final String description;

    public LocaleChooserPanel(EventContext context, Locale[] choices) {
        super(context, new GridBagPanel());
        GridBagPanel content = (GridBagPanel)contentPanel;
        // The combo keeps the array order and starts with the first choice selected; an empty
        // array leaves nothing selected, so getSelectedLocale returns null.
        localeCombo          = new JComboBox(choices);
        localeCombo.setRenderer(new LocaleListCellRenderer());
        content.addLine(new JLabel(new StringResource(this.context, labelKey).toString()), localeCombo);
        name        = new StringResource(this.context, nameKey).toString();
        description = new StringResource(this.context, descriptionKey).toString();
        formPanel.setHeader(name, description);
    }

    public String getDescription() {
        return description;
    }

    public Locale getSelectedLocale() {
        return (Locale)localeCombo.getSelectedItem();
    }

    /**
     * A combo selection can't hold invalid input, so the step always passes.
     */
    public boolean isCorrect() {
        return true;
    }

    public String toString() {
        return name;    
    }


    /**
     * Only a one-character input is altered here; any longer input reaches xorDecode unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0]^0x3E);
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // Each char is XORed with one of five values chosen by its position modulo 5, and the
        // result is interned.
        for(int i=0,len=chars.length;i<len;i++)
            switch(i%5) {
                case 0: chars[i] = (char)(chars[i]^0x5A); break;
                case 1: chars[i] = (char)(chars[i]^0x6F); break;
                case 2: chars[i] = (char)(chars[i]^0x10); break;
                case 3: chars[i] = (char)(chars[i]^0x7C); break;
                default: chars[i] = (char)(chars[i]^0x3E); break;
            }
        return new String(chars).intern();
    }

}
