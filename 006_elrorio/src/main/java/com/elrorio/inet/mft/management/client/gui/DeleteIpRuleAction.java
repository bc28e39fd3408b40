/*
 * Swing action that deletes the rule in the selected table row once the user confirms. It reads
 * the whole rule array from the table's IpRuleTableModel, copies it into a mutable list and
 * removes the selected index. It writes the shorter array back only when the Confirmation dialog
 * returns true. If the user refuses, the model is left untouched, because only the copy was
 * changed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.Confirmation;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class DeleteIpRuleAction extends ContextAction {

    private static final String actionName;
    private static final String actionDescription = xorToString(xorBytes(""));
    private static final String confirmTitle;
    private static final String confirmMessage;

    /**
     * The table whose selection picks the rule; its model is cast to IpRuleTableModel on each
     * action.
     */
    private JTable table;

    static {
        actionName = xorToString(xorBytes(""));
        confirmMessage = xorToString(xorBytes(""));
        confirmTitle = xorToString(xorBytes(""));
    }

    public DeleteIpRuleAction(EventContext eventContext, JTable table) {
        super(eventContext, actionName, actionDescription);

        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        int selectedRow = table.getSelectedRow();

        if (selectedRow == -1) // no row selected
            return;

        // The table's model must be an IpRuleTableModel, otherwise this cast throws
        // ClassCastException.
        IpRuleTableModel model = (IpRuleTableModel)table.getModel();
        // The copy goes into an ArrayList because the list from Arrays.asList is fixed-size and
        // rejects remove. The selected row index is used directly as the list index, so selecting
        // row 2 of [a, b, c, d] removes c.
        List<IPAccessRule> rules = new ArrayList<IPAccessRule>(Arrays.asList(model.getRules()));
        IPAccessRule removedRule = rules.remove(selectedRow);

        if (confirmDelete(removedRule))
            model.setRules(rules.toArray(new IPAccessRule[rules.size()]));
    }

    private boolean confirmDelete(IPAccessRule ipRule) {
        // The rule's address mask is passed as the argument shown in the confirmation message.
        return new Confirmation(context, confirmTitle, confirmMessage).show(ipRule.getAddressMask());
    }

    private static char[] xorBytes(String bArray) {
        char[] bytes = bArray.toCharArray();

        if (bytes.length == 1)
            bytes[0] ^= (char) 58;

        return bytes;
    }

    /**
     * Each char is XORed with the key at its index mod 5 (26, 96, 39, 11, 58), so index 5 uses 26
     * again; the result is interned.
     */
    private static String xorToString(char[] bytes) {

        for (int i = 0, len = bytes.length; i < len; ++i) {
            bytes[i] = ((char) (bytes[i] ^ (i % 5 == 0 ? (char) 26 :
                    (i % 5 == 1 ? (char) 96 :
                            (i % 5 == 2 ? (char) 39 :
                                    (i % 5 == 3 ? (char) 11
                                            : (char) 58))))));
        }

        return new String(bytes).intern();
    }

}
