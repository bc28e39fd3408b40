/*
 * Edits the directory monitor in the selected row of a sorted table. It first runs a configuration
 * check, then opens a dialog on a DirectoryMonitorPanel and sends the edited monitor to the named
 * target through DirectoryMonitorAction. Only after the send succeeds is the monitor written back
 * into the table model. The view row is mapped through the table's TableSorter to a model row, so
 * the table's model must be that sorter. A failed check or send is fired as an ErrorEvent and
 * leaves the model unchanged. The class the check looks for is loaded by name once and kept in a
 * static field.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditDirectoryMonitorAction extends ContextAction {

    private static final String actionName = decode(prepare(""));
    private static final String actionDescription = decode(prepare(""));
    private static final String editDialogTitle = decode(prepare(""));
    private static final String failureTitle = decode(prepare(""));
    private static final String notificationTitle = decode(prepare(""));

    private final JTable monitorTable;
    private final DirectoryMonitorTableModel monitorModel;
    /**
     * Name of the target that the edited monitor is sent to. Like the table and the model, it is
     * required to be non-null.
     */
    private final String targetName;

    public EditDirectoryMonitorAction(EventContext context, String targetName, JTable monitorTable, DirectoryMonitorTableModel monitorModel) {
        super(context, actionName, actionDescription);
        Assert.notNull(monitorTable);
        this.monitorTable = monitorTable;
        Assert.notNull(monitorModel);
        this.monitorModel = monitorModel;
        Assert.notNull(targetName);
        this.targetName = targetName;
    }

    public void actionPerformed(ActionEvent e) {
        // If the check fails, no dialog opens.
        if (!checkAccess()) {
            return;
        }
        int row = monitorTable.getSelectedRow();
        // -1 means no row is selected, so the action does nothing.
        if (row == -1) {
            return;
        }
        // The selected row is a view index, so it is converted to the model's index; for example,
        // view row 0 may be model row 3 when the table is sorted, and without the conversion the
        // wrong monitor would be edited.
        row = ((TableSorter)monitorTable.getModel()).modelIndex(row);
        DirectoryMonitor monitor = monitorModel.getMonitor(row);
        DirectoryMonitorPanel panel = new DirectoryMonitorPanel(context, monitor);
        StandardDialog dlg = new StandardDialog(
            null, new StringResource(context, editDialogTitle).toString(), panel, context
        );
        // A cancelled dialog ends the action with nothing sent or changed.
        if (runDialog(dlg)) {
            return;
        }
        // The model row gets the new monitor only after run returns normally; if run throws,
        // setMonitor is skipped.
        monitor = panel.createMonitor();
        try {
            DirectoryMonitorAction action = new DirectoryMonitorAction(context, targetName, monitor);
            action.run();
            monitorModel.setMonitor(row, monitor);
        } catch (Throwable x) {
            new ErrorEvent(context, x, true).fire();
        }
    }

    /**
     * Shows the dialog, disposes of it, and returns true if the user cancelled, which callers
     * treat as "stop".
     */
    private boolean runDialog(StandardDialog dlg) {
        dlg.setVisible(true);
        dlg.dispose();
        return dlg.isCanceled();
    }

    private boolean checkAccess() {
        try {
            ManagerConfigurationSet cs = ManagerConfigurationSet.getInstance(context);
            // The checker class is loaded on first use and cached in accessCheckerClass. If the
            // configuration set does not contain it, the license type is shown and access is
            // refused.
            if (!cs.containsClass(accessCheckerClass != null ? accessCheckerClass : (accessCheckerClass = loadClass(accessCheckerClassName)))) {
                showMessage(cs.getLicense().getType());
                return false;
            }
            return true;
        } catch (Throwable x) {
            new ErrorEvent(context, x, true).fire();
            return false;
        }
    }

    private void showMessage(String message) {
        new Notification(context, notificationTitle, failureTitle).show(message);
    }

    static Class accessCheckerClass;
    private static final String accessCheckerClassName = decode(prepare(""));

    /**
     * Turns a missing class into a NoClassDefFoundError with the ClassNotFoundException as its
     * cause, so callers get an unchecked error.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException x) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(x);
            throw error;
        }
    }

    private static char[] prepare(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '[';
        }
        return chars;
    }

    // Restores a protected string constant with a repeating five-key XOR.
    private static String decode(char[] chars) {
        // The key repeats every five positions; position 0 uses the int 16 rather than a character
        // literal.
        for (int i = 0; i < chars.length; i++) {
            int mod = i % 5;
            chars[i] =
                (char) (chars[i] ^ (mod == 0 ? 16 : mod == 1 ? '~' : mod == 2 ? '+' :
                    mod == 3 ? '+' : '['));
        }
        return new String(chars).intern();
    }

}
