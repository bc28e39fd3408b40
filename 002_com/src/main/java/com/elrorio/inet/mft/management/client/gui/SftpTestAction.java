package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class SftpTestAction extends ContextAction {

    private static final String actionName;
    private static final String actionDescription;
    private static final String notificationMessage;
    private static final String dialogTitle;
    private static final String notificationTitle;
    private static final String placeholderText;

    private final SftpResourcePanel descriptorSource;

    public SftpTestAction(EventContext context, SftpResourcePanel descriptorSource) {
        super(context, actionName, actionDescription);
        Assert.notNull(descriptorSource);
        this.descriptorSource = descriptorSource;
    }

    public void actionPerformed(ActionEvent e) {
        if (!descriptorSource.isCorrect()) {
            return;
        }

        SftpResourceDescriptor descriptor = (SftpResourceDescriptor) descriptorSource.toDescriptor();
        if (descriptor.getUsingCredentials()) {
            CredentialsDialog dialog = new CredentialsDialog(context);
            if (showCredentialsDialog(dialog)) {
                return;
            }

            descriptor.setUsername(dialog.getFirstInput());
            descriptor.setPassword(dialog.getSecondInput());
        }

        try {
            new ResourceSaver(context, descriptor).startAndAssertSuccess();
            new Notification(context, notificationTitle, notificationMessage, 1).show();
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    private boolean showCredentialsDialog(CredentialsDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();

        return dialog.isCanceled();
    }

    // XOR-decodes an obfuscated string constant
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 'y');
        }

        return chars;
    }

    private static String xorToString(char[] chars) {
        String xorKey = "\u0005*O-y";
        for (int i = 0, n = chars.length; i < n; ++i) {
            chars[i] = (char)(chars[i] ^ xorKey.charAt(i % xorKey.length()));
        }
        return new String(chars).intern();
    }

    static {
        actionName = xorToString(toXorChars(""));
        actionDescription = xorToString(toXorChars(""));
        dialogTitle = xorToString(toXorChars(""));
        notificationTitle = xorToString(toXorChars(""));
        notificationMessage = xorToString(toXorChars(""));
        placeholderText = xorToString(toXorChars(""));
    }
}
