/*
 * Lets the user edit the selected row of a trigger table in a wizard and writes the result back in
 * place. actionPerformed reads the selection, copies the model's trigger array into a list, and
 * opens a TriggerWizard seeded with the chosen trigger. On confirm it swaps in the rebuilt trigger
 * and hands a new array to the TriggerTableModel. The table's model must be a TriggerTableModel
 * for the cast to hold.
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

final class EditTriggerAction extends ContextAction {
	private static final String title;
	private static final String description;
	private final JTable table;

	public EditTriggerAction(EventContext eventcontext, JTable jtable) {
		super(eventcontext, title, description);
		Assert.notNull(jtable);
		table = jtable;
	}

	public void actionPerformed(ActionEvent actionevent) {
		// -1 means no row is selected, so there is nothing to edit.
		int i = table.getSelectedRow();
		if (i == -1) {
			return;
		}
		TriggerTableModel triggertablemodel = (TriggerTableModel) table.getModel();
		// The array is copied into an ArrayList because Arrays.asList alone is fixed-size and
		// cannot remove, and on cancel the model is left as it was. The view row i is used
		// directly as the index into this list.
		List list = new ArrayList(Arrays.asList(triggertablemodel.getTriggers()));
		Trigger trigger0 = (Trigger) list.remove(i);
		TriggerWizard triggerwizard = new TriggerWizard(context, trigger0);
		boolean flag = showDialog(triggerwizard);
		if (flag) {
			return;
		}
		Trigger trigger1 = triggerwizard.buildTrigger();
		// Inserting at the same index keeps the order: editing row 1 of [A,B,C] gives [A,B',C].
		list.add(i, trigger1);
		Trigger atrigger[] = (Trigger[]) list.toArray(new Trigger[list.size()]);
		triggertablemodel.setTriggers(atrigger);
	}

	private boolean showDialog(TriggerWizard triggerwizard) {
		// The cancel flag is read after setVisible returns, so this relies on the wizard blocking
		// until it is closed; true means the user canceled.
		triggerwizard.setVisible(true);
		triggerwizard.dispose();
		return triggerwizard.isCanceled();
	}

	/**
	 * Only a one-character input is changed here, by XOR with a fixed value; longer inputs pass
	 * through as they are.
	 */
	private static char[] toChars(String s) {
		char ach[] = s.toCharArray();
		if (ach.length == 1)
			ach[0] = (char) (ach[0] ^ 0x65);
		return ach;
	}

	// Restores a string encoded with a rolling XOR key
	private static String decode(char ach[]) {
		char ach1[] = ach;
		int i = ach1.length;
		// Each character is XORed with one of five keys picked by j % 5, so the pattern repeats
		// every five positions and running the same pass again undoes it.
		for (int j = 0; j < i; j++) {
			char c = ach1[j];
			int k;
			switch (j % 5) {
			case 0:
				k = 15;
				break;

			case 1:
				k = 38;
				break;

			case 2:
				k = 69;
				break;

			case 3:
				k = 25;
				break;

			default:
				k = 101;
				break;
			}
			ach1[j] = (char) (c ^ k);
		}

		return (new String(ach1)).intern();
	}

	static {
		title = decode(toChars(""));
		description = decode(toChars(""));
	}
}
