/*
 * Edits the IP access rule in the selected table row through an IPAccessRuleDialog and writes the
 * result back into the table model. While the edited rule would duplicate a different rule already
 * in the model, it shows a notice with the rule's address mask and reopens the dialog. Cancelling
 * at any point leaves the row unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditIpRuleAction2 extends ContextAction {

    private static final String nameKey = xorToString(toXorChars(""));

    private static final String descriptionKey = xorToString(toXorChars(""));

    private static final String notificationTitleKey = xorToString(toXorChars(""));

    private static final String notificationMessageKey = xorToString(toXorChars(""));

    private JTable table;

    public EditIpRuleAction2(EventContext context, JTable table) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // Read once per click. When set, the duplicate loop below ends after its first notice.
        boolean flag = DisplaySettings.singleAttempt;
        int selectedRow = table.getSelectedRow();
        // No selection gives -1, and the action then does nothing.
        if(selectedRow == -1) return;
        IpAccessRuleTableModel ipAccessRuleTableModel = (IpAccessRuleTableModel)table.getModel();
        IPAccessRule accessRule = ipAccessRuleTableModel.getRule(selectedRow);
        IPAccessRuleDialog ipAccessRuleDialog = new IPAccessRuleDialog(context, accessRule);
        IPAccessRule updatedAccessRule;
        // Re-show the dialog while the edited rule duplicates another existing rule
        do {
            if(showEditDialog(ipAccessRuleDialog)) return;
            updatedAccessRule = ipAccessRuleDialog.getRule();
            // A rule equal to the original is accepted even though the model contains it, since
            // that match is the row being edited.
            if(accessRule.equals(updatedAccessRule) || !ipAccessRuleTableModel.containsRule(updatedAccessRule)) break;
            (new Notification(context, notificationTitleKey, notificationMessageKey, 0)).show(updatedAccessRule.getAddressMask());
            if(flag) break;
        } while(true);
        ipAccessRuleTableModel.setRule(selectedRow, updatedAccessRule);
    }

    /**
     * Shows the dialog, disposes it and reports whether the user cancelled. The same dialog object
     * is reused on each pass of the loop, so it must still report its cancel state and its rule
     * after dispose.
     */
    private boolean showEditDialog(IPAccessRuleDialog ipAccessRuleDialog) {
        ipAccessRuleDialog.setVisible(true);
        ipAccessRuleDialog.dispose();
        return ipAccessRuleDialog.isCanceled();
    }

	private static char[] toXorChars(String plainText) {
		char chars[] = plainText.toCharArray();
		if(chars.length == 1) chars[0] ^= 0x3e;
		return chars;
	}
	// Decodes an XOR-obfuscated string using a five-character key cycle
	private static String xorToString(char encoded[]) {
		int len = encoded.length;
		char[] text = encoded;
		for(int i = 0; i < len; i++) {
			char current = text[i];
			switch(i % 5) {
				case 0:
					current ^= 'z';
					break;

				case 1:
					current ^= 'v';
					break;

				case 2:
					current ^= 't';
					break;

				case 3:
					current ^= 'N';
					break;

				default:
					current ^= '>';
					break;
			}
			text[i] = current;
		}		return (new String(text)).intern();
	}

}
