/*
 * Opens a report form in a dialog. Once the user confirms a report that the ReportTableModel does
 * not already list, it starts that report on the named server and adds it to the model.
 * actionPerformed loops over the dialog: a duplicate or a failure sends the user back to the form,
 * while a refused class check or a successful start ends the action. checkPermission looks up a
 * class, named by a static string, in the ManagerConfigurationSet and caches the loaded Class in
 * the static clazz field.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

final class ReportSelectionAction extends ContextAction {
	private static final String strings[];
	private final ReportTableModel reportHandler;
	private final String serverName;
	static Class clazz;

	public ReportSelectionAction(EventContext eventcontext, String name, ReportTableModel reportTableModel) {
		super(eventcontext, strings[0], strings[1]);
		Assert.notNull(reportTableModel);
		reportHandler = reportTableModel;
		Assert.notNull(name);
		serverName = name;
	}

	public void actionPerformed(ActionEvent actionevent) {
		ReportFormPanel reportformpanel = new ReportFormPanel(context);
		StandardDialog standarddialog = new StandardDialog(null, (new StringResource(context, strings[7])).toString(),
				reportformpanel, context);

		// The dialog is shown again until it is canceled or the report has been started
		while (!showDialog(standarddialog)) {
			Report report = reportformpanel.buildReport();
			boolean flag1 = reportHandler.containsReport(report);

			// A report the model already contains is not started; a notification shows its name
			// and the loop reopens the dialog.
			if (flag1) {
				(new Notification(context, strings[6], strings[5], 0)).show(report.getName());
			} else {
				try {
					// The check comes before starting, so a refused check starts nothing and ends
					// the action after its own notification.
					if (!checkPermission()) {
						return;
					}

					(new ReportStartTask(context, serverName, report)).execute();
					// The report joins the table only after execute returns normally; if execute
					// throws, nothing is added, the error is fired and the dialog opens again.
					reportHandler.addReport(report);
					return;
				} catch (Throwable throwable) {
					(new ErrorEvent(context, throwable, true)).fire();
				}
			}
		}
	}

	private boolean showDialog(StandardDialog standarddialog) {
		standarddialog.setVisible(true);
		standarddialog.dispose();
		return standarddialog.isCanceled();
	}

	private boolean checkPermission() throws Throwable {
		ManagerConfigurationSet managerconfigurationset = ManagerConfigurationSet.getInstance(context);

		// clazz is loaded on first use and reused afterwards; a failed load surfaces as
		// NoClassDefFoundError, which the catch in actionPerformed turns into an ErrorEvent.
		if (!managerconfigurationset.containsClass(clazz == null ? (clazz = loadClassByName(strings[4])) : clazz)) {
			// The notification is given the license type of the configuration set as its argument.
			notifyFailure(managerconfigurationset.getLicense().getType());
			return false;
		}
		return true;
	}

	private void notifyFailure(String s) {
		(new Notification(context, strings[3], strings[2], 0)).show(s);
	}

	static Class loadClassByName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			// Rethrown as an Error, so callers need not declare ClassNotFoundException; the
			// original exception is kept as the cause.
			throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
		}
	}

	private static char[] toChars(String s) {
		char ach[] = s.toCharArray();
		if (ach.length == 1)
			ach[0] = (char) (ach[0] ^ 2);
		return ach;
	}

	// Restores a string encoded with a rolling XOR key
	private static String decode(char ach[]) {
		char ach1[] = ach;
		int i = ach1.length;
		for (int j = 0; j < i; j++) {
			char c = ach1[j];
			int k;
			switch (j % 5) {
			case 0:
				k = 119;
				break;

			case 1:
				k = 30;
				break;

			case 2:
				k = 55;
				break;

			case 3:
				k = 16;
				break;

			default:
				k = 2;
				break;
			}
			ach1[j] = (char) (c ^ k);
		}

		return (new String(ach1)).intern();
	}

	static {
		// The array is published to strings before it is filled; all of this runs at class load,
		// before any constructor reads strings[0] and strings[1].
		String as[] = new String[8];
		strings = as;
		as[0] = decode(toChars(""));
		as[1] = decode(toChars(""));
		as[2] = decode(toChars(""));
		as[3] = decode(toChars(""));
		as[4] = decode(toChars(""));
		as[5] = decode(toChars(""));
		as[6] = decode(toChars(""));
		as[7] = decode(toChars(""));
	}
}
