/*
 * Edits the trigger in the table's selected row. It copies the model's trigger list, takes that
 * trigger out, and shows a TriggerWizard for it. When the wizard is confirmed, the built trigger
 * goes back in at the same position and the whole array is written back to the model. Canceling
 * leaves the model untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class TriggerEditAction extends ContextAction {

    private static final String name = xorDecode(toXorChars(""));
    private static final String description = xorDecode(toXorChars(""));

    private final JTable table;

    /**
     * The table must be non-null; its model must be a TriggerTableModel when the action runs.
     */
    public TriggerEditAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int selectedRow = table.getSelectedRow();
        // With no row selected the action does nothing.
        if (selectedRow == -1) {
            return;
        }
        TriggerTableModel model = (TriggerTableModel)table.getModel();
        // Arrays.asList is fixed-size, so it is copied into an ArrayList to allow the remove and
        // add below; the model's own array is not changed until setTriggers.
        List<Trigger> triggers = new ArrayList<Trigger>(Arrays.asList(model.getTriggers()));
        // With triggers [A, B, C] and row 1 selected, B is removed and edited, and the result is
        // inserted at index 1 to give [A, B', C].
        Trigger trigger = triggers.remove(selectedRow);
        TriggerWizard wizard = new TriggerWizard(context, trigger);
        boolean canceled = showDialog(wizard);
        // On cancel the copied list is dropped, so the model keeps the original trigger.
        if (canceled) {
          return;
        }
        triggers.add(selectedRow, wizard.buildTrigger());
        model.setTriggers(triggers.toArray(new Trigger[triggers.size()]));
    }

    /**
     * Relies on setVisible returning once the wizard is closed, then disposes it and reports
     * whether it was canceled.
     */
    private boolean showDialog(TriggerWizard wizard) {
        wizard.setVisible(true);
        wizard.dispose();
        return wizard.isCanceled();
    }

    /**
     * Decodes in place with the repeating key and interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int index = 0, length = chars.length; index < length; index++) {
            chars[index] ^= mask(index);
        }
        return new String(chars).intern();
    }

    // Repeating five-value key used to decode the string constants.
    private static int mask(int index) {
        switch (index % 5) {
            case 1:
                return 52;
            case 2:
                return '`';
            case 3:
                return 'M';
            case 4:
                return 16;
            default:
                return 121;
        }
    }

    /**
     * A single character is XORed with 16 here and then with 121 by xorDecode.
     */
    private static char[] toXorChars(String value) {
        char[] bytes = value.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= 16;
        }
        return bytes;
    }

}
