/*
 * A context action that removes the entry selected in a KeyStorePanel, but only after the user
 * accepts a Confirmation dialog that shows the entry's label. Nothing happens when no entry is
 * selected or when the dialog is declined.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

final class DeleteConfirmAction
        extends ContextAction {
    /**
     * Supplies the selected entry and performs the removal; the action keeps no other state.
     */
    private final KeyStorePanel listPanel;
    private final static String actionName;
    private final static String actionDescription;
    private final static String confirmTitle;
    private final static String confirmButton;

    static {
        actionName = decode(toChars(""));
        actionDescription = decode(toChars(""));
        confirmTitle = decode(toChars(""));
        confirmButton = decode(toChars(""));
    }

    public DeleteConfirmAction(EventContext context, KeyStorePanel listPanel) {
        super(context, actionName, actionDescription);
        Assert.notNull(listPanel);
        this.listPanel = listPanel;
    }

    public void actionPerformed(ActionEvent event) {
        NameProvider selection = listPanel.getSelectedEntry();
        // A null selection means no entry is chosen, so no dialog is shown.
        if (selection == null) {
            return;
        }
        if (confirm(selection.getLabel())) {
            listPanel.removeEntry(selection);
        }
    }

    private boolean confirm(String label) {
        // A true result from show is what lets actionPerformed remove the entry.
        return new Confirmation(context, confirmTitle, confirmButton).show(label);
    }

    // Removes the XOR mask from a string constant.
    private static String decode(char[] chars) {
        int m = chars.length;
        int j = m;
        char[] buffer = chars;
        // Same position-modulo-5 XOR scheme as the other actions, with this class's own five keys.
        for (int i = 0; i < j; i++) {
            chars = buffer;
            int k = i;
            int n = chars[k];
            switch (i % 5) {
                case 0:
                    m = 41;
                    break;
                case 1:
                    m = 98;
                    break;
                case 2:
                    m = 100;
                    break;
                case 3:
                    m = 50;
                    break;
                default:
                    m = 105;
            }
            chars[k] = ((char) (n ^ m));
        }
        return new String(buffer).intern();
    }

    /**
     * A single character gets one extra XOR with 0x69; other lengths pass through unchanged.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 0x69));
        }
        return chars;
    }
}
