/*
 * Lets the user edit the IP access rule in the selected row of a table backed by an
 * IpAccessRuleTableModel. actionPerformed reads the rule at that row and shows an EditRuleDialog
 * for it. It writes the dialog's result back with setRule. If the new rule differs from the old
 * one and the model already holds it, a notification shows its address mask and the same dialog
 * opens again. The label, tooltip and notification texts come from the class's decode helpers when
 * the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditIpRuleAction extends ContextAction {
    
    private static final String title = decode(toXorChars(""));
    private static final String message = decode(toXorChars(""));
    private static final String tooltip;
    private static final String label;

    /**
     * Supplies both the selected row and the model; the constructor rejects null through
     * Assert.notNull.
     */
    private JTable table;
    static {
        tooltip = decode(toXorChars(""));
        label = decode(toXorChars(""));
    }

    public EditIpRuleAction(EventContext context, JTable table) {
        super(context, label, tooltip);

        Assert.notNull(table);

        this.table = table;
    }
    
    /**
     * Returns without touching the model when no row is selected (getSelectedRow gives -1) or the
     * dialog is canceled. A rule equal to the old one is accepted, so saving an unchanged rule
     * never counts as a duplicate. The loop repeats while the state read on entry is 0.
     */
    public void actionPerformed(ActionEvent event) {
        int state = FlowControl.state;
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }

        // The cast requires the table to use an IpAccessRuleTableModel; any other model throws
        // ClassCastException here.
        IpAccessRuleTableModel model = (IpAccessRuleTableModel) table.getModel();
        IPAccessRule oldRule = model.getRule(row);
        // One dialog instance serves every pass of the loop below.
        EditRuleDialog dialog = new EditRuleDialog(context, oldRule);
        IPAccessRule newRule;
        do {
            if (runDialog(dialog)) {
                return;
            }
            newRule = dialog.getRule();
            if (oldRule.equals(newRule) || !model.containsRule(newRule)) {
                break;
            }
            String ruleString = newRule.getAddressMask();
            new Notification(context, title, message, 0).show(ruleString);
        } while (state == 0);
        model.setRule(row, newRule);
    }

    /**
     * getRule and isCanceled are read only after setVisible returns and the dialog is disposed;
     * true tells actionPerformed to stop without calling setRule.
     */
    private boolean runDialog(EditRuleDialog editRuleDialog) {
        editRuleDialog.setVisible(true);
        editRuleDialog.dispose();
        return editRuleDialog.isCanceled();
    }

    /**
     * Only a one-character array is changed here, its single char XORed with 24; longer arrays
     * pass through unchanged to decode.
     */
    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            char[] first = chars;
            int index = 0;
            first[index] = (char) (first[index] ^ 24);
        }
        return chars;
    }

    /**
     * Works in place, XORing each char with a key chosen by its index modulo 5 from 34, 99, 48, 17
     * and 24. For example, index 7 gives 7 % 5 = 2 and so key 48. The result is interned.
     */
    private static String decode(char[] chars) {
        char key;
        char[] buffer = chars;
        int length = buffer.length;
        for (int i = 0; i < length; ++i) {
            char[] target = buffer;
            int index = i;
            int value = target[index];
            switch (i % 5) {
                case 0: {
                    key = 34;
                    break;
                }
                case 1: {
                    key = 99;
                    break;
                }
                case 2: {
                    key = 48;
                    break;
                }
                case 3: {
                    key = 17;
                    break;
                }
                default: {
                    key = 24;
                }
            }
            target[index] = (char) (value ^ key);
        }
        return new String(buffer).intern();
    }
}
