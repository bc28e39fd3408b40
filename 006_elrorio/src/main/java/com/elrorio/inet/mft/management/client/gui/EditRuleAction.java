/*
 * Lets the user edit the IP access rule selected in a table. actionPerformed reads the selected
 * row from the table's IpRuleTableModel and opens an IPAccessRuleDialog2 on that rule. It keeps
 * reshowing the dialog until the user cancels, or until the entered rule is unchanged or not
 * already in the model. When the rule is accepted it replaces that row.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditRuleAction extends ContextAction {

    private static final String nameKey = decodeString(decodeChars(""));
    private static final String descriptionKey = decodeString(decodeChars(""));

    private static final String titleKey = decodeString(decodeChars(""));

    private static final String messageKey = decodeString(decodeChars(""));

    private JTable table;

    public EditRuleAction(EventContext context, JTable table) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int selected = table.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected; the action then does nothing.
        if (selected == -1) {
            return;
        }
        // The table's model must be an IpRuleTableModel, or this cast throws ClassCastException.
        IpRuleTableModel tableModel = (IpRuleTableModel) table.getModel();
        IPAccessRule rule = tableModel.getRule(selected);
        // One dialog instance is created here and reused on every pass of the loop below.
        IPAccessRuleDialog2 ruleDialog = new IPAccessRuleDialog2(context, rule);
        while (true) {
            if (showEditDialog(ruleDialog)) {
                return;
            }
            IPAccessRule newRule = ruleDialog.getRule();
            // An unchanged rule is always accepted. A changed rule is rejected only when an equal
            // rule already exists. For example, editing row 2 to equal row 0 shows the
            // notification with the new address mask, and the loop reopens the dialog.
            if (!rule.equals(newRule) && tableModel.containsRule(newRule)) {
                new Notification(context, titleKey, messageKey, 0)
                        .show(newRule.getAddressMask());
            } else {
                tableModel.setRule(selected, newRule);
                break;
            }
        }
    }

    /**
     * Shows the dialog, disposes it, then reads the cancel flag. The caller treats true as leaving
     * the model unchanged.
     */
    private boolean showEditDialog(IPAccessRuleDialog2 ruleDialog) {
        ruleDialog.setVisible(true);
        ruleDialog.dispose();
        return ruleDialog.isCanceled();
    }
    // Prepares the characters of an encoded string constant.
    private static char[] decodeChars(String private_key) {
        final char[] ret = private_key.toCharArray();
        if (ret.length == 1) {
            // Only a one-character input gets this extra XOR before decodeString's position-0
            // value.
            ret[0] ^= '\021';
        }
        return ret;
    }
    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decodeString(char[] g) {
        char[] input = g;
        int s = g.length;
        int values = 43;
        for (int i = 0; i < s; ++i) {
            switch (i % 5) {
                case 0: {
                    values = 40;
                    break;
                }
                case 1: {
                    values = 77;
                    break;
                }
                case 2: {
                    values = 96;
                    break;
                }
                case 3: {
                    values = 60;
                    break;
                }
                case 4: {
                    values = 17;
                    break;
                }
            }
            // Each char is XORed in place with the value for i % 5; index 6, for example, uses 77.
            // The starting value 43 is always replaced first.
            input[i] ^= values;
        }
        return new String(input).intern();
    }
}
