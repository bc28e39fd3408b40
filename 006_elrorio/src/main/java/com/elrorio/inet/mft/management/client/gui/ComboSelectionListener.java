/*
 * Enables the error-event check box of a TriggerEditorPanel only while the event class combo holds
 * something other than one particular class, and clears the box when it is disabled. That class is
 * loaded by name once and cached in the panel's static cachedClass field, so every listener reuses
 * it.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ComboSelectionListener implements ItemListener {

    private final TriggerEditorPanel owner;
    private static final String expectedValue = decodeString(xorChars(""));

    private ComboSelectionListener(TriggerEditorPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        // This fills TriggerEditorPanel.cachedClass on first use, and equals() then compares the
        // selected item with that Class object.
        boolean enabled = !TriggerEditorPanel.getEventClassBox(owner).getSelectedItem().equals(
                TriggerEditorPanel.cachedClass == null
                        ? (TriggerEditorPanel.cachedClass = TriggerEditorPanel.loadClass(expectedValue))
                        : TriggerEditorPanel.cachedClass);
        TriggerEditorPanel.getErrorEventCheckBox(owner).setEnabled(enabled);
        boolean selected = TriggerEditorPanel.getErrorEventCheckBox(owner).isSelected();
        // A tick survives only while the box stays enabled: selected true with enabled false gives
        // false, so a disabled box is never left ticked.
        TriggerEditorPanel.getErrorEventCheckBox(owner).setSelected(selected && enabled);
    }

    ComboSelectionListener(TriggerEditorPanel owner, GuiMarker marker) {
        this( owner);
    }

    // Decodes a string constant with a five-character XOR key.
    private static String decodeString(char[] chars) {
        // Each char is XORed in place with a key chosen by its index modulo 5, so index 7 uses the
        // case-2 key. The result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 61);
        }
        return chars;
    }
}
