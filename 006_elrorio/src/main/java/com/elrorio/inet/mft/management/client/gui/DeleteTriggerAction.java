/*
 * Removes the selected trigger from a trigger table after the user confirms. The table's model
 * must be a TriggerTableModel, and the selected row index is used on it directly. The trigger
 * named in the prompt and the one removed therefore come from the same row. Declining the prompt
 * leaves the model unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Deletes triggers from a trigger table.
 *
 */
final class DeleteTriggerAction extends ContextAction {

    private static final String LABEL_KEY = decodeString(decodeChars(""));
    private static final String DESCRIPTION_KEY = decodeString(decodeChars(""));
    private static final String CONFIRM_TITLE_KEY = decodeString(decodeChars(""));
    private static final String CONFIRM_MESSAGE_KEY = decodeString(decodeChars(""));

    private final JTable table;

    /**
     * Creates DeleteTriggerAction.
     *
     * @param context Context
     * @param table Table to remove trigger from
     */
    public DeleteTriggerAction(EventContext context, JTable table) {
        super(context, LABEL_KEY, DESCRIPTION_KEY);
        Assert.notNull(table);
        this.table = table;
    }

    /**
     * Removes the selected trigger from the table after confirmation.
     *
     * @param e Action information
     */
    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // With no selection getSelectedRow returns -1, and returning here keeps getTrigger from
        // being asked for row -1.
        if (row == -1) {
            return;
        }
        // The row is not mapped from a view index to a model index. This relies on the table's
        // model being the TriggerTableModel itself; any other model makes the cast throw
        // ClassCastException.
        TriggerTableModel model = (TriggerTableModel) table.getModel();
        if (confirmDeletion(model.getTrigger(row))) {
            model.removeTrigger(row);
        }
    }

    private boolean confirmDeletion(Trigger trigger) {
        return new Confirmation(context, CONFIRM_TITLE_KEY, CONFIRM_MESSAGE_KEY).show(trigger.getName());
    }


    private static char[] decodeChars(String encoded) {
        char[] value = encoded.toCharArray();
        if (value.length == 1) {
            value[0] = (char) (((char) value[0]) ^ 0x59);
        }
        return value;
    }

    /**
     * Each char is XORed with a key char chosen by its position modulo 5, so positions 0, 5 and 10
     * share one key char. The result is interned so that equal keys share one String instance.
     */
    private static String decodeString(char[] values) {
        for (int i = 0, n = values.length; i < n; i += 1) {
            char c;
            switch (i % 5) {
                case 0:
                    c = '\u0019';
                    break;
                case 1:
                    c = '/';
                    break;
                case 2:
                    c = 'k';
                    break;
                case 3:
                    c = '\u0011';
                    break;
                default:
                    c = 'Y';
                    break;
            }
            values[i] = (char) (((char) values[i]) ^ c);
        }
        return new String(values).intern();
    }


}
