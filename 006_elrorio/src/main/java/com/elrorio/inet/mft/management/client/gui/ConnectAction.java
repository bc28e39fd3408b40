/*
 * An action that checks an FtpResourcePanel, collects credentials if needed, then runs a
 * ConnectTask against the panel's FTP descriptor and shows a success notification. Credentials are
 * asked for only when the descriptor reports using them, and a cancelled credentials dialog stops
 * the action before any connection attempt. A failure from the task is fired as an ErrorEvent, and
 * the success notification is then not shown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class ConnectAction extends ContextAction {

    private final FtpResourcePanel resource;

    public ConnectAction(EventContext context, FtpResourcePanel resource) {
        super(context, actionName, actionDescription);
        Assert.notNull(resource);
        this.resource = resource;
    }

    public void actionPerformed(ActionEvent e) {
        // An incorrect panel ends the action here without any message from this method.
        if (!resource.isCorrect()) {
            return;
        }
        // The cast assumes the panel always yields an FtpResourceDescriptor.
        FtpResourceDescriptor descriptor = (FtpResourceDescriptor) resource.getResource();
        if (descriptor.getUsingCredentials()) {
            CredentialsDialog credentialsDialog = new CredentialsDialog(context);
            if (promptCredentials(credentialsDialog)) {
                return;
            }
            // The dialog's primary and secondary paths are written to the descriptor as username
            // and password, which changes the descriptor object before the task is built.
            descriptor.setUsername(credentialsDialog.getPrimaryPath());
            descriptor.setPassword(credentialsDialog.getSecondaryPath());
        }
        try {
            ConnectTask connectTask = new ConnectTask(context, descriptor);
            // The success notification follows only if execute returns without throwing.
            connectTask.execute();
            new Notification(context, successTitle, successMessage, 1).show();
        } catch (Throwable t) {
            // Any Throwable from building or running the task is shown through an ErrorEvent.
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Shows the dialog, disposes it once setVisible returns and returns true when the user
     * cancelled.
     */
    private boolean promptCredentials(CredentialsDialog credentialsDialog) {
        credentialsDialog.setVisible(true);
        credentialsDialog.dispose();
        return credentialsDialog.isCanceled();
    }

    private static final String actionName = decodeString(requireCharArray(""));
    private static final String successMessage = decodeString(requireCharArray(""));
    private static final String credentialsMessage = decodeString(requireCharArray(""));
    private static final String actionDescription = decodeString(requireCharArray(""));
    private static final String successTitle = decodeString(requireCharArray(""));
    private static final String credentialsTitle = decodeString(requireCharArray(""));

    private static char[] requireCharArray(String key) {
        char[] value = key.toCharArray();
        // Only a one-character input is XORed. Other lengths are returned as they are.
        if (value.length == 1) {
            value[0] = (char)(value[0] ^ 38);
        }
        return value;
    }

    private static String decodeString(char[] data) {
        int length;
        // Each character is XORed in place with the key for its index modulo 5.
        if ((length = data.length) > 0) for (int i = 0; i < length; i++) {
            char[] input = data;
            int idx = i;
            int mask;
            switch (i%5) {
                case 0:
                    mask = 52;
                    break;
                case 1:
                    mask = 46;
                    break;
                case 2:
                    mask = 8;
                    break;
                case 3:
                    mask = 33;
                    break;
                default:
                    mask = 38;
                    break;
            }
            input[idx] = (char) (input[idx] ^ mask);
        }

        return new String(data).intern();
    }    
}
