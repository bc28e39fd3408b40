/*
 * A form with two combo boxes that pick a ClientSettings theme and locale. Each box gets its
 * choices by dispatching its own ClientConfigEvent on the panel context when the instance is
 * initialized. getThemeSettings wraps the current selections in a new ClientSettings, and
 * setThemeSettings selects the values from a given one. Texts and layout constraints come from the
 * static resourceKeys table.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.ClientConfigEvent;
import com.elrorio.inet.mft.management.client.ClientSettings;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.ThemeInfo;
import com.elrorio.util.resources.StringResource;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

final class ThemeLocalePanel extends ContextPanel {

    private final JLabel themeLabel = new JLabel();
    /**
     * Field initializers run after super(context) returns, so they use the inherited context
     * field; the constructor parameter is not in scope here. Each box dispatches its own event, so
     * building a panel dispatches two.
     */
    private final JComboBox themeComboBox = new JComboBox<>(
            new ClientConfigEvent(context).dispatch().getThemes()
    );
    private final JLabel localeLabel = new JLabel();
    private final JComboBox localeComboBox = new JComboBox<>(
            new ClientConfigEvent(context).dispatch().getLocales()
    );

    public ThemeLocalePanel(EventContext context) {
        super(context);
        setLabelTexts();
        layoutComponents();
    }

    /**
     * The selected items are cast to ThemeInfo and Locale. With no selection, the cast null passes
     * into ClientSettings.
     */
    public ClientSettings getThemeSettings() {
        return new ClientSettings(
                (ThemeInfo) themeComboBox.getSelectedItem(),
                (Locale) localeComboBox.getSelectedItem()
        );
    }

    /**
     * A null settings throws NullPointerException. On a non-editable JComboBox, a value that
     * equals no item in the list leaves the selection unchanged.
     */
    public void setThemeSettings(ClientSettings settings) {
        themeComboBox.setSelectedItem(settings.getTheme());
        localeComboBox.setSelectedItem(settings.getLocale());
    }

    public String toString() {
        return new StringResource(context, resourceKeys[3]).toString();
    }

    private void setLabelTexts() {
        themeLabel.setText(new StringResource(context, resourceKeys[5]).toString());
        localeLabel.setText(new StringResource(context, resourceKeys[4]).toString());
    }

    /**
     * Column and row constraints come from resourceKeys[0] and [1]. The theme box uses constraint
     * [2], and the locale box is added with none.
     */
    private void layoutComponents() {
        setLayout(new MigLayout("", resourceKeys[0], resourceKeys[1]));
        add(themeLabel);
        add(themeComboBox, resourceKeys[2]);
        add(localeLabel);
        add(localeComboBox);
    }

    /**
     * Six entries, filled by the static block during class initialization, before any constructor
     * reads them.
     */
    private static final String[] resourceKeys;

    static {
        resourceKeys = (new String[] {
            null, null, null, null, null, null
        });
        resourceKeys[0] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[1] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[2] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[3] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[4] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[5] = unmaskString(toCharArrayKeyed(""));
    }

    /**
     * Gives the string's chars. Only a one-character input gets an extra XOR with 0x52.
     */
    private static char[] toCharArrayKeyed(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x52;
        }
        return ac;
    }

    // Decodes a masked string by XOR with a repeating five-value key.
    private static String unmaskString(char ac[]) {
        // XORs the caller's array in place, because ac1 aliases ac. Index 5 wraps to key position
        // 5 % 5 = 0, which is 109. The interned result is shared by equal keys.
        int i = ac.length;
        char ac1[] = ac;
        for (int j = 0; i > j; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 82;
                    break;
            }
            ac1[j] ^= (char) key;
        }

        return (new String(ac)).intern();
    }
}
