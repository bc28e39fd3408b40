/*
 * Lets the user define a report in a dialog and start a service for it. The report is added to a
 * ReportTableModel only after that start succeeds. The dialog is shown repeatedly: a duplicate
 * report or a failed start shows a message and reopens it. A missing licensed class shows an error
 * and ends the action, and cancelling ends it on any pass. Texts come from the strings table, and
 * the required class is resolved by name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

final class ViewAction extends ContextAction {

    private final ReportTableModel reportStore;
    private final String managerName;

    public ViewAction(EventContext context, String managerName, ReportTableModel reportStore) {
        super(context, strings[6], strings[7]);
        Assert.notNull(reportStore);
        this.reportStore = reportStore;
        Assert.notNull(managerName);
        this.managerName = managerName;
    }

    public void actionPerformed(ActionEvent e) {
        // The same panel and dialog are reused on every pass, so each new report is read from the
        // same panel instance.
        final ReportPanel reportPanel = new ReportPanel(context);
        final StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[2]).toString(),
                reportPanel, context);
        while (!isDialogCancelled(dialog)) {
            Report report = reportPanel.createReport();
            // A duplicate only triggers a notification with the report name and reopens the
            // dialog; nothing is started.
            if (reportStore.containsReport(report)) {
                new Notification(context, strings[1], strings[0],
                        0).show(report.getName());
                continue;
            }
            try {
                // A failed check returns without reopening the dialog, because showError has
                // already told the user.
                if (!checkPermission()) {
                    return;
                }
                new StartServiceWithReportTask(context, managerName, report).runTask();
                // Reached only when the task did not throw, so a failed start never adds the
                // report.
                reportStore.addReport(report);
                return;
            } catch (final Throwable x) {
                // The error is reported and the loop shows the dialog again, so the user can
                // change the report or cancel.
                new ErrorEvent(context, x, true).fire();
            }
        }
    }

    private boolean isDialogCancelled(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private boolean checkPermission() throws Throwable {
        final ValidatingEditor config = ValidatingEditor.load(context);
        // The class is resolved once and cached in permissionClass. If it is missing, loadClass
        // throws NoClassDefFoundError, and the catch in actionPerformed reports it.
        if (!config.hasClass(permissionClass != null ? permissionClass : (permissionClass = loadClass(strings[3])))) {
            showError(config.getLicense().getType());
            return false;
        }
        return true;
    }

    private void showError(String licensedAs) {
        // The license type is passed as the argument shown in the notification.
        new Notification(context, strings[5],
                strings[4], 0).show(licensedAs);
    }

    static Class permissionClass;

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    private static final String[] strings = new String[]{
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };

    private static char[] toXorChars(String str) {
        final char[] cs = str.toCharArray();
        // Only one-character strings get this extra xor with 81.
        if (cs.length == 1)    // no pattern: change the character a bit
            cs[0] ^= 81;
        return cs;
    }

    private static String fromXorChars(char[] carray) {
        int i;
        int len;
        char xor = 0;
        for (i = 0, len = carray.length; i < len; i++) {
            // Index 9 gives 9 % 5 = 4, so it uses the default key 81.
            switch (i % 5) {
                case 0:  xor = 68; break;
                case 1:  xor = 76; break;
                case 2:  xor = 87; break;
                case 3:  xor = 126; break;
                default: xor = 81; break;
            }
            carray[i] ^= xor;
        }
        return (new String(carray)).intern();
    }
}
