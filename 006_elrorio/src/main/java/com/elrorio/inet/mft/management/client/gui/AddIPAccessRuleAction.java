/*
 * Action that opens an IP access rule dialog and adds the entered rule to the table's
 * IpRuleTableModel. When the entered rule is already in the model, a notification showing its
 * address mask appears and the dialog opens again. Cancelling the dialog returns without adding
 * anything.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.ControlFlags;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddIPAccessRuleAction extends ContextAction {

	private final JTable table;
	
	private static final String[] names = { xorDecode(toXorChars("")),
		                                    xorDecode(toXorChars("")),
		                                    xorDecode(toXorChars("")),
		                                    xorDecode(toXorChars("")) };

	public AddIPAccessRuleAction(EventContext context, JTable table) {
		super(context, names[0], names[1]);
		Assert.notNull(table);
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
		final int gv = ControlFlags.flag;
		
		boolean cancelled;
		// The table must be backed directly by an IpRuleTableModel, or this cast throws
		// ClassCastException.
		IpRuleTableModel model = (IpRuleTableModel) table.getModel();
		// One dialog object is created and shown again on each retry.
		IPAccessRuleDialog2 dialog = new IPAccessRuleDialog2(context);
		IPAccessRule rule;
		do {
			cancelled = runRuleDialog(dialog);
			if (cancelled) return;
			rule = dialog.getRule();
			// A rule the model does not yet contain ends the loop and is added below.
			if (!model.containsRule(rule)) {
				break;
			}
			new Notification(context, names[3], names[2], 0).show(rule.getAddressMask());
		} while (gv == 0);
		model.addRule(rule);
	}
	
	/**
	 * Shows the dialog, disposes it, then reads its cancel state; the caller still reads the rule
	 * from the disposed dialog afterwards.
	 */
	private boolean runRuleDialog(IPAccessRuleDialog2 dialog) {
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.isCanceled();
	}
	
	private static String xorDecode(char[] cc) {
	  for (int i = 0, len = cc.length; i < len; i++) {
	final int c = i % 5;
		cc[i] ^= (c == 0 ? 78 : (c == 1 ? 4 : (c == 2 ? 10 : (c == 3 ? 72 : 17))));
	  }
	  return new String(cc).intern();
	}
	private static char[] toXorChars(String s) {
	  final char[] cc = s.toCharArray();
	  if (cc.length == 1) cc[0] ^= 17;
	  
	  return cc;
	}
	
}
