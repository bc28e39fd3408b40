/*
 * Adds a directory monitor for one server. It shows a dialog holding a DirectoryMonitorPanel and
 * builds a monitor from the input. It rejects a monitor the table model already holds, then checks
 * a permission against the manager configuration set. Only then does it run a
 * DirectoryMonitorAction for the server and add the monitor to the table model. Depending on which
 * step fails, a failure either reopens the dialog or ends the action. The display strings and the
 * class name used in the permission check are static fields set once during class initialization.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

final class AddDirectoryMonitorAction extends ContextAction {

    private final DirectoryMonitorTableModel monitors;
    private final String serverName;

    public AddDirectoryMonitorAction(EventContext context, String serverName, DirectoryMonitorTableModel monitors) {
        // name and description are static fields, so class initialization has already set them
        // before this constructor passes them to the superclass.
        super(context,name, description);
        Assert.notNull(monitors);
        this.monitors = monitors;
        Assert.notNull(serverName);
        this.serverName = serverName;
    }

    public void actionPerformed(ActionEvent event) {
        DirectoryMonitorPanel panel = new DirectoryMonitorPanel(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), panel, context);
        // showDialog returns true on cancel, so the loop repeats each time the user confirms. The
        // same panel object is shown on every pass, and a cancel ends the action without adding
        // anything.
        while (!showDialog(dialog)) {
            DirectoryMonitor monitor = panel.createMonitor();
            // A monitor the table model already contains is never sent to the server. The user
            // sees its name in a notice, and the dialog reopens.
            if (monitors.containsMonitor(monitor)) {
                showMonitorName(monitor);
                continue;
            }

            try {

                // A refused permission check ends the whole action instead of reopening the
                // dialog.
                if (!isAllowed()) {
                    return;
                }

                // The server-side action runs before the table model changes, so if it throws, the
                // table never gains the new monitor.
                new DirectoryMonitorAction(context, serverName, monitor).run();
                monitors.addMonitor(monitor);

                return;

            } catch (Throwable e) {
                ErrorEvent ev2 = new ErrorEvent(context, e,true);
                ev2.fire();
            }
        }
    }

    /**
     * Shows and then disposes the dialog, and returns true only when the dialog ended canceled.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();

        if (dialog.isCanceled()) {
            return true;
        }
        return false;
    }

    private void showMonitorName(DirectoryMonitor monitor) {
        Notification n = new Notification(context, notificationTitle, monitorNotice);
        n.show(monitor.getName());
    }

    /**
     * Loads the class named by label on the first call and keeps it in cachedClass for later
     * calls. Access is granted only when the configuration set contains that class; otherwise the
     * license type is shown in an error notice and false is returned.
     */
    private boolean isAllowed() throws Throwable {
        ManagerConfigurationSet set = ManagerConfigurationSet.getInstance(context);
        Class c = (cachedClass == null) ? (cachedClass = loadClass(label)) : cachedClass;
        if (!set.containsClass(c)) {
            showError(set.getLicense().getType());
            return false;
        } else {
            return true;
        }
    }

    private void showError(String type) {
        Notification n = new Notification(context, errorTitle, errorMessage, 0);
        n.show(type);
    }

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError that keeps the original exception
     * as its cause, so callers receive an unchecked error.
     */
    static Class loadClass(String c) {
        try {
            return Class.forName(c);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
        }
    }

    /**
     * Only a one-character input is changed here, by XOR with 38. Longer inputs pass to
     * xorToString untouched.
     */
    private static char[] toXorChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 38;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, then returns the
     * interned string. For example, index 7 gives 7 % 5 = 2, which selects key 52.
     */
    private static String xorToString(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            int k;
            switch (i % 5) {
            case 0:
                k = 9;
                break;
            case 1:
                k = 60;
                break;
            case 2:
                k = 52;
                break;
            case 3:
                k = 49;
                break;
            default:
                k = 38;
            }
            chars[i] = (char) (chars[i] ^ k);
        }

        return new String(chars).intern();
    }

    /**
     * Filled on the first isAllowed call and reused by every later call.
     */
    static Class cachedClass;
    private static final String label;
    private static final String name;
    private static final String description;
    private static final String dialogTitle;
    private static final String notificationTitle;
    private static final String monitorNotice;
    private static final String errorTitle;
    private static final String errorMessage;

    static {
        // Every display string is computed here during class initialization, so all are ready
        // before any constructor or instance method runs.
        label = xorToString(toXorChars(""));
        monitorNotice = xorToString(toXorChars(""));
        name = xorToString(toXorChars(""));
        errorMessage = xorToString(toXorChars(""));
        notificationTitle = xorToString(toXorChars(""));
        description = xorToString(toXorChars(""));
        errorTitle = xorToString(toXorChars(""));
        dialogTitle = xorToString(toXorChars(""));
    }
}
