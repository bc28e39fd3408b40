/*
 * Context action that deletes the selected row's IP access rule from a table backed by an
 * IpAccessRuleTableModel. The model's rules are copied into a list and the row is removed from the
 * copy. The model is replaced with the shortened array only after the user confirms, with the
 * removed rule's address mask shown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class RemoveRuleAction extends ContextAction {

    private static final String ruleActionName =
            xorToString(toXorChars(""));
    private static final String ruleActionDescription =
            xorToString(toXorChars(""));
    private static final String confirmTitle =
            xorToString(toXorChars(""));
    private static final String confirmMessage =
            xorToString(toXorChars(""));

    /**
     * The table's model must be an IpAccessRuleTableModel, or the cast in actionPerformed throws.
     */
    private JTable table;

    public RemoveRuleAction(EventContext context, JTable table) {
        super(context, ruleActionName, ruleActionDescription);
        Assert.notNull(table);
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // -1 means no row is selected, and the action then does nothing.
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        IpAccessRuleTableModel model = (IpAccessRuleTableModel) table.getModel();
        // Arrays.asList is fixed-size and would throw on remove, so it is copied into an ArrayList
        // first. With rules A, B, C and row 1, B is removed and shown for confirmation. If
        // confirmed, the model gets A, C. If declined, the copy is discarded and the model keeps
        // all three.
        List<IPAccessRule> rules = new ArrayList<IPAccessRule>(Arrays.asList(model.getRules()));
        if (confirmDelete(rules.remove(row)))
            model.setRules(rules.toArray(new IPAccessRule[rules.size()]));
    }

    /**
     * Shows the Confirmation with the rule's address mask and returns its boolean answer.
     */
    private boolean confirmDelete(IPAccessRule rule) {
        return new Confirmation(context, confirmTitle, confirmMessage).show(rule.getAddressMask());
    }

    /**
     * A one-character array is XORed with 0x22 here and again with 0x14 in xorToString.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x22;
        return chars;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String xorToString(char[] xor) {
        // The key repeats every five characters: 0x14 at indices 0 and 5, and 0x22 at 4 and 9.
        for (int i = 0, length = xor.length; i < length; ++i) {
            xor[i] ^= ((i % 5 == 0) ? 0x14 : (i % 5 == 1) ? 0x57 : (i % 5 == 2) ? 0x15 : (i % 5 == 3) ? 0x72 : 0x22);
        }
        return new String(xor).intern();
    }

}
