package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteAccountTemplateTask;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteAccountTemplateAction extends ContextAction {

	public DeleteAccountTemplateAction(EventContext context, String folderPath, JTable table, AccountTemplateTableModel templates) {
		super(context, encodedStrings[0], encodedStrings[1]);
		Assert.notNull(table);
		this.table = table;
		Assert.notNull(templates);
		this.templates = templates;
		Assert.notNull(folderPath);
		this.folderPath = folderPath;
	}

	public void actionPerformed(ActionEvent event) {
		int row = table.getSelectedRow();
		if (row == -1) {
			return;
		}
		row = ((TableSorter) table.getModel()).modelIndex(row);
		AccountTemplate template = templates.getTemplate(row);
		if (!confirmDelete(template)) {
			return;
		}
		try {
			runDeleteTask(template);
			templates.removeTemplate(row);
			new AccountTemplatesEvent(context, folderPath, templates.getTemplates()).fire();
		} catch (Throwable e) {
			new ErrorEvent(context, e, true).fire();
		}
	}

	private void runDeleteTask(AccountTemplate template) throws TaskPerformer.ExecutionException {
		String taskTitle = new StringResource(context, encodedStrings[4]).toString();
		new TaskPerformer(taskTitle, true, new AbstractTask[]{new DeleteAccountTemplateTask(context, folderPath, template.getName())}).start();
	}

	private boolean confirmDelete(AccountTemplate template) {
		return new Confirmation(context, encodedStrings[3], encodedStrings[2]).show(template.getName());
	}

	private static char[] xorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0b000010;
		}
		return chars;
	}

	// decodes a string literal with a repeating five-character key
	private static String xorToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= "\u000B{;\u0002\u0002".charAt(i % 5);
		}
		return new String(chars).intern();
	}

	private final JTable table;
	private final AccountTemplateTableModel templates;
	private final String folderPath;
	private static final String[] encodedStrings;
	
	static {
		encodedStrings = (new String[] {
				xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars(""))
			});
	}
	
}
