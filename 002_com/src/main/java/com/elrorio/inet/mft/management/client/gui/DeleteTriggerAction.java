/*
 * Deletes the selected trigger from a table after the user confirms, with the trigger's name shown
 * in the prompt. Nothing happens without a selection or when the user declines.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteTriggerAction extends ContextAction {

    private static final String actionName = xorToString(toXorChars(""));
    private static final String actionDescription = xorToString(toXorChars(""));

    private static final String confirmTitle = xorToString(toXorChars(""));
    private static final String confirmText = xorToString(toXorChars(""));

    private final JTable table;

    public DeleteTriggerAction(EventContext context, JTable table) {
        super(context, actionName, actionDescription);

        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        // The selected row is used directly as a model index with no sorter mapping, so the
        // table's model must itself be a TriggerTableModel, or the cast below throws.
        int index = table.getSelectedRow();
        // -1 means no selection, and the action then does nothing.
        if (index == -1) {
            return;
        }

        TriggerTableModel triggers = (TriggerTableModel) table.getModel();
        Trigger trigger = triggers.getTriggerAt(index);
        // The trigger is removed only when the confirmation returns true.
        if (confirmDelete(trigger)) {
            triggers.removeTrigger(index);
        }
    }

    /**
     * Passes the trigger's name as the argument to the decoded confirmation text.
     */
    private boolean confirmDelete(Trigger trigger) {
        return new Confirmation(context, confirmTitle, confirmText).show(trigger.getName());
    }

    /**
     * Pre-XORs only a one-char input. Other lengths are unchanged.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x73;
        }
        
        return chars;
    }

    /**
     * XORs each char with one of five keys chosen by position mod 5, then interns the decoded
     * string.
     */
    private static String xorToString(char[] data) {
        int size = data.length;
        for (int pos = 0; pos < size; pos++) {
            int xorKey;
            switch (pos % 5) {
                case 0:
                    xorKey = 0x77;
                    break;
                case 1:
                    xorKey = 0x15;
                    break;
                case 2:
                    xorKey = 0x1f;
                    break;
                case 3:
                    xorKey = 0x7b;
                    break;
                default:
                    xorKey = 0x73;
                    break;
            }
            data[pos] ^= xorKey;
        }

        return new String(data).intern();
    }
}
