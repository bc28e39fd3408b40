/*
 * Context action that removes the IP access rule selected in a JTable, after asking the user. It
 * copies the model's rules into a mutable list, removes the selected index and shows a
 * confirmation naming that rule's address mask. Only on confirmation does it write the shortened
 * array back with setRules; if the user declines, the model is left unchanged.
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

final class RemoveIpRuleAction extends ContextAction {

    private static final String titleKey;
    private static final String nameKey = decodeString(toXorChars(""));
    private static final String questionKey = decodeString(toXorChars(""));
    private static final String confirmKey;
    /**
     * Its model must be an IPAccessRuleTableModel, because actionPerformed casts it to that type.
     */
    private JTable table;

    static {
        titleKey = decodeString(toXorChars(""));
        confirmKey = decodeString(toXorChars(""));
    }

    public RemoveIpRuleAction(EventContext context, JTable table) {
        super(context, titleKey, nameKey);

        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        int selectedRow = this.table.getSelectedRow();
        // A value of -1 means no row is selected, so the action does nothing.
        if (selectedRow == -1) {
            return;
        }

        IPAccessRuleTableModel tableModel = (IPAccessRuleTableModel) this.table.getModel();
        // Arrays.asList has a fixed size, so it is wrapped in an ArrayList to allow remove. The
        // removal changes only this copy until setRules runs.
        List rules = new ArrayList(Arrays.asList(tableModel.getRules()));
        // The view's selected row is used directly as the index into the model's rules, so both
        // must be in the same order. For example, with rules [A, B, C] and row 1 selected, B is
        // removed and confirming stores [A, C].
        IPAccessRule removedRule = (IPAccessRule) rules.remove(selectedRow);
        if (confirmRemoval(removedRule)) {
            tableModel.setRules((IPAccessRule[]) rules.toArray(new IPAccessRule[rules.size()]));
        }
    }

    private boolean confirmRemoval(IPAccessRule rule) {
        // The question and confirm keys come from the string table, and the rule's address mask is
        // passed to show for the dialog.
        Confirmation confirmation = new Confirmation(this.context, questionKey, confirmKey);
        return confirmation.show(rule.getAddressMask());
    }

    // First step of decoding a string constant: single characters get an extra XOR
    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 75;
        }
        return chars;
    }

    // Second step: XOR each character with a repeating five-value key
    private static String decodeString(char[] key) {
        char[] array = key;
        int arrayLength = array.length;
        for (int i = 0; i < arrayLength; i++) { 
            array[i] ^= new int[]{122, 4, 29, 105, 75}[i % 5];
        }
        return new String(key).intern();
    }
}
