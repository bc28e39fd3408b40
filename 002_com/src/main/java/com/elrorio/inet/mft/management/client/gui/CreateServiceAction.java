/*
 * A Swing action that creates a service from the values in a ServiceEditor form. It first checks
 * the form, then asks for credentials in a dialog. It then runs a ServiceTask with the form's
 * descriptor and the entered login and password, waiting for it to finish. Success shows a
 * notification. Any Throwable from the task or the notification is fired as an ErrorEvent in the
 * same context. The four static texts are decoded once at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

public class CreateServiceAction extends ContextAction {

    private static final String nameText = xorToString(toXorChars(""));
    private static final String titleText = xorToString(toXorChars(""));
    private static final String successText = xorToString(toXorChars(""));
    private static final String lookupKey = xorToString(toXorChars(""));
    private final ServiceEditor form;
    public static boolean confirmed = false;

    public CreateServiceAction(EventContext context, ServiceEditor form) {
        super(context, nameText, titleText);
        Assert.notNull(form);
        this.form = form;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // An incorrect form ends the action before any dialog appears or any descriptor is read.
        if (!form.isCorrect()) {
            return;
        }
        ServiceDescriptor descriptor = form.getDescriptor();
        CredentialsDialog dialog = new CredentialsDialog(context);
        // runDialog returns true on cancel, so a cancelled dialog creates nothing.
        if (runDialog(dialog)) {
            return;
        }
        String login = dialog.getUsername();
        String password = dialog.getPassword();
        // Catching Throwable routes errors as well as exceptions into the ErrorEvent, with the
        // final argument set to true.
        try {
            ServiceTask task = new ServiceTask(context, descriptor, login, password);
            task.runAndWait();
            (new Notification(context, successText, lookupKey, 1)).show();
        } catch (Throwable error) {
            (new ErrorEvent(context, error, true)).fire();
        }
    }

    /**
     * Shows the dialog, disposes it, then reports the cancel flag; the caller reads the username
     * and password from the same disposed dialog afterwards.
     */
    private boolean runDialog(CredentialsDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Only a one-character input is altered, by XOR with 0x6f.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6f;
        }
        return chars;
    }

    /**
     * XORs each char in place with keys cycling by index mod 5 through 9, 116, 39, 103, 111; index
     * 3, for example, uses 103. The result is interned.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
