/*
 * Asks for an IP access rule through an IPAccessRuleDialog and appends it to the table's model,
 * which must be an IPAccessRuleTableModel. When the entered rule is already present, a
 * notification names its address mask. DisplaySettings.flag, read at call time, decides whether
 * the dialog is offered again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteAccessRuleAction extends ContextAction {

    private final JTable table;

    private static final String[] labels = {

            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))
    };

    public DeleteAccessRuleAction(EventContext context, JTable table) {
        super(context, labels[0], labels[1]);
        Assert.notNull(table);
        this.table = table;
    }


    public void actionPerformed(ActionEvent event) {
        // Read once per call. While it is false, the loop below keeps asking after each duplicate.
        final boolean flag = DisplaySettings.flag;

        IPAccessRuleTableModel model = (IPAccessRuleTableModel)table.getModel();

        // One dialog instance serves every retry.
        IPAccessRuleDialog ruleDialog = new IPAccessRuleDialog(context);

        IPAccessRule rule;
        // Ask again until the entered rule is not already in the table.
        do {
            // Cancelling leaves the model untouched.
            if (runRuleDialog(ruleDialog)) {
                return;
            }
            rule = ruleDialog.getRule();
            if (!model.containsRule(rule)) {
                break;
            }
            // Uses labels[3] as the title and labels[2] as the message, with notification type 0.
            Notification notification = new Notification(context, labels[3], labels[2], 0);
            notification.show(rule.getAddressMask());
        } while (!flag);
        model.addRule(rule);
    }

    /**
     * Returns true when the user cancelled. The dialog is disposed before its state is read.
     */
    private boolean runRuleDialog(IPAccessRuleDialog ruleDialog) {
        ruleDialog.setVisible(true);
        ruleDialog.dispose();

        return ruleDialog.isCanceled();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // One-character input is XORed with 0x68 (104), the same value as the fifth key entry.
            // Other lengths pass through unchanged.
            chars[0] = (char)(chars[0] ^ 0x68);
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xorToString(final char[] encoded) {
        // Rewrites the array in place using key[i % 5] from 12, 75, 84, 64 and 104. For example,
        // index 6 gives 6 % 5 = 1 and key 75.
        for (int i = 0, encodedLength = encoded.length; i < encodedLength; i++) {
            int xorConst;
            switch(i % 5) {
                case 0:
                    xorConst = 12;
                    break;
                case 1:
                    xorConst = 75;
                    break;
                case 2:
                    xorConst = 84;
                    break;
                case 3:
                    xorConst = 64;
                    break;
                default:
                    xorConst = 104;
                    break;
            }
            encoded[i] = (char)(encoded[i] ^ xorConst);
        }
        return new String(encoded).intern();
    }

}
