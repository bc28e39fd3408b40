/*
 * Offers a GUI action that lets the user define a directory monitor in a dialog and checks that
 * the loaded configuration permits the monitor class. It then runs a task that installs the
 * monitor for the given directory and records it in the table model. When ControlFlags.flag is
 * zero, a monitor already in the model sends the user back to the dialog. Any error is reported
 * and the dialog is shown again, while a cancel or a refused check ends the action.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.ControlFlags;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

final class DirectoryMonitorAction extends ContextAction {
    /**
     * These texts and keys for the action, the dialog and the notifications are set in the static
     * block below by the class's decoding helpers.
     */
    private static final String actionName;
    private static final String actionDescription;
    private static final String dialogTitle;
    private static final String errorTitle;
    private static final String errorMessage;
    private static final String notifyTitle;
    private static final String notifyMessage;
    /**
     * Used both to detect a monitor the model already contains and to record a monitor once its
     * task has succeeded.
     */
    private final DirectoryMonitorTableModel monitorRegistry;
    private final String directory;
    /**
     * Loaded from the decoded labelPrefix name on the first verifyAccess call and reused after
     * that.
     */
    static Class monitorClass;
    private static final String labelPrefix;

    public DirectoryMonitorAction(EventContext eventContext, String directory, DirectoryMonitorTableModel model) {
        super(eventContext, actionName, actionDescription);
        Assert.notNull(model);
        this.monitorRegistry = model;
        Assert.notNull(directory);
        this.directory = directory;
    }

    public void actionPerformed(ActionEvent event) {
        // Read once per run; when it is zero, a duplicate monitor returns the user to the dialog
        // instead of proceeding.
        int flag = ControlFlags.flag;
        DirectoryMonitorPanel panel = new DirectoryMonitorPanel(this.context);
        StandardDialog dialog = new StandardDialog(null, (new StringResource(this.context, dialogTitle)).toString(), panel, this.context);

        while (!this.showDialog(dialog)) {
            // Each confirmed dialog builds a new monitor from the panel's current values.
            DirectoryMonitor monitor = panel.createMonitor();
            if (this.monitorRegistry.containsMonitor(monitor)) {
                this.notifyMonitorName(monitor);
                if (flag == 0) {
                    continue;
                }
            }

            try {
                // A refused configuration check shows a notice and ends the action without
                // retrying.
                if (!this.verifyAccess()) {
                    return;
                }

                DirectoryMonitorTask task = new DirectoryMonitorTask(this.context, this.directory, monitor);
                // The model is updated only after the task completes without throwing, so a failed
                // install is never added to the table.
                task.runAndVerify();
                this.monitorRegistry.addMonitor(monitor);
                return;
            } catch (Throwable e) {
                (new ErrorEvent(this.context, e, true)).fire();
            }
        }

    }

    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void notifyMonitorName(DirectoryMonitor monitor) {
        (new Notification(this.context, errorTitle, errorMessage)).show(monitor.getName());
    }

    private boolean verifyAccess() throws Throwable {
        ValidatingEditor configuration = ValidatingEditor.load(this.context);
        // Loads the class on the first call and caches it; a missing class raises
        // NoClassDefFoundError, which the Throwable catch in actionPerformed reports before the
        // dialog is shown again.
        if (!configuration.hasClass(monitorClass == null ? (monitorClass = loadClass(labelPrefix)) : monitorClass)) {
            // The notice shows the license type of the loaded configuration.
            this.notifyType(configuration.getLicense().getType());
            return false;
        } else {
            return true;
        }
    }

    private void notifyType(String type) {
        (new Notification(this.context, notifyTitle, notifyMessage, 0)).show(type);
    }

    static {
        labelPrefix = decodeString(toDecodeChars(""));
        actionName = decodeString(toDecodeChars(""));
        notifyTitle = decodeString(toDecodeChars(""));
        notifyMessage = decodeString(toDecodeChars(""));
        errorMessage = decodeString(toDecodeChars(""));
        errorTitle = decodeString(toDecodeChars(""));
        actionDescription = decodeString(toDecodeChars(""));
        dialogTitle = decodeString(toDecodeChars(""));
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an unchecked error and keeps the original as its
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Copies the string; only a one-character input gets this extra XOR with 10 before
     * decodeString.
     */
    private static char[] toDecodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 10;
        }

        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {
        int position = 0;
        for (int length = chars.length; position < length; position++) {
            // Example: position 6 gives 6 % 5 = 1, so that character is XORed with 42.
            chars[position] ^= (position % 5 == 0 ? 84 : position % 5 == 1 ? 42 : position % 5 == 2 ? 8 : position % 5 == 3 ? 25 : 10);
        }

        return new String(chars).intern();
    }
}
