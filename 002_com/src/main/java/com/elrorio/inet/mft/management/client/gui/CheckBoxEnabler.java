/*
 * Listens for item changes on a trigger edit panel's event-class combo. The allow-error check box
 * is enabled only when the selected item differs from one class looked up by name. That class is
 * cached in the panel's static loadedClass, so the lookup runs only the first time it is needed.
 * When the box is disabled it is also unchecked.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CheckBoxEnabler implements ItemListener {

    private final TriggerEditPanel panel;

    /**
     * Computed once at class load by passing the chars through toMutableChars and then
     * decryptToString.
     */
    private static final String encodedLabel = decryptToString(toMutableChars(""));

    private CheckBoxEnabler(TriggerEditPanel panel) {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent e) {
        // The first call resolves and caches the class. After that the cached value is compared,
        // and the combo must have a non-null selected item for equals to be called.
        boolean enabled = !TriggerEditPanel
                .getEventClassCombo(panel)
                .getSelectedItem()
                .equals(TriggerEditPanel.loadedClass == null ? TriggerEditPanel.loadedClass = TriggerEditPanel.classForName(encodedLabel) : TriggerEditPanel.loadedClass);
        
        TriggerEditPanel
                .getAllowErrorCheckBox(panel)
                .setEnabled(enabled);
        
        boolean selected = TriggerEditPanel
                .getAllowErrorCheckBox(panel)
                .isSelected();
        
        // The box stays checked only if it was checked and is still enabled, so disabling it
        // always clears the check.
        TriggerEditPanel
                .getAllowErrorCheckBox(panel)
                .setSelected(selected && enabled);
    }

    // synthetic access
    CheckBoxEnabler(TriggerEditPanel triggereditpanel, ListenerAccessMarker accesslistener) {
        this(triggereditpanel);
    }

    /**
     * Only a one-char input is XORed here. Every other length is returned unchanged, leaving all
     * the work to decryptToString.
     */
    private static char[] toMutableChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x15;
        }
        
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its position mod 5, then interns the result.
     * For example, a 7-char array uses the keys for slots 0, 1, 2, 3, 4, 0 and 1.
     */
    private static String decryptToString(char[] data) {
        int size = data.length;
        for (int pos = 0; pos < size; pos++) {
            int xorKey;
            switch (pos % 5) {
                case 0:
                    xorKey = 0x29;
                    break;
                case 1:
                    xorKey = 0x47;
                    break;
                case 2:
                    xorKey = 0x13;
                    break;
                case 3:
                    xorKey = 0x45;
                    break;
                default:
                    xorKey = 0x15;
                    break;
            }
            data[pos] ^= xorKey;
        }

        return new String(data).intern();
    }
}
