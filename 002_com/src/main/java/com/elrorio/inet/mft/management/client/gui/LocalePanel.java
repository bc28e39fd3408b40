/*
 * Wizard step that lets the user pick one of the given locales from a combo box. The constructor
 * puts a label and the combo on one GridBagPanel line and renders entries with LocaleCellRenderer.
 * It resolves the display name and description through StringResource once and sets them as the
 * header title. The step always reports itself correct, and toString returns the resolved display
 * name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.resources.StringResource;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public final class LocalePanel extends WizardStepPanel {

    /**
     * nameKey is assigned in the static block. Static initializers run in textual order, so that
     * block runs after descriptionKey and comboLabelKey are set.
     */
    public static final String nameKey;
    public static final String descriptionKey = decodeChars(xorChars(""));
    private static final String comboLabelKey = decodeChars(xorChars(""));

    private final JComboBox localeCombo;
    private final String displayName;
    private final String description;

    public LocalePanel(EventContext context, Locale[] locales) {

        super(context, new GridBagPanel());
        // this.body is the GridBagPanel passed to super just above, so this cast holds.
        GridBagPanel body = (GridBagPanel)this.body;
        // The combo's items are the array's Locale objects, so getSelectedLocale can cast the
        // selection back. With an empty array nothing is selected and it returns null.
        this.localeCombo = new JComboBox(locales);
        localeCombo.setRenderer(new LocaleCellRenderer());
        JLabel label = new JLabel(new StringResource(this.context, comboLabelKey).toString());
        body.addLine(label, localeCombo);
        this.displayName = new StringResource(this.context, nameKey).toString();
        this.description = new StringResource(this.context, descriptionKey).toString();
        header.setTitle(this.displayName, this.description);
    }

    public String getDescription() {
        return this.description;
    }

    public Locale getSelectedLocale() {
        return (Locale) localeCombo.getSelectedItem();
    }

    /**
     * No choice in this step can be invalid, so it never reports an error.
     */
    public boolean isCorrect() {
        return true;
    }

    public String toString() {
        return this.displayName;
    }

    static {

        nameKey = decodeChars(xorChars(""));
    }

    // Masks a single-character constant before it is decoded.
    private static char [] xorChars(String s){
        char [] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 76;
        return chars;
    }

    // Removes the position-keyed XOR mask from a string constant.
    private static String decodeChars(char [] x){
        // XORs each char in place with a key picked by its index modulo 5, then interns the
        // result.
        char [] bytes = x;
        int i = 0;
        for (int length = bytes.length; i<length; i++){
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 76;
                    break;
            }
            bytes[i] = (char)(bytes[i] ^ key);
        }
        return new String(bytes).intern();
    }





}
