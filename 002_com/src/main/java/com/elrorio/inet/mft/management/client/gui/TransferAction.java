/*
 * Saves the FTP resource described by a FtpResourcePanel. If the panel input is valid, the action
 * takes the descriptor and asks for a user name and password when the descriptor uses credentials.
 * It then runs a ResourceSaver and reports success with a notification. Canceling the credentials
 * prompt ends the action before anything is saved, and any throwable raised while saving becomes
 * an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class TransferAction extends ContextAction {

    private static final String name = xorToString(toXorChars(""));
    private static final String description = xorToString(toXorChars(""));
    private static final String successTitle = xorToString(toXorChars(""));
    private static final String successMessage = xorToString(toXorChars(""));
    private static final String failureTitle = xorToString(toXorChars(""));
    private static final String failureMessage = xorToString(toXorChars(""));
    private final FtpResourcePanel selection;

    public TransferAction(EventContext context, FtpResourcePanel selection) {
        super(context, name, description);
        Assert.notNull(selection);
        this.selection = selection;
    }

    public void actionPerformed(ActionEvent event) {
        // An invalid panel ends the action without any message from here.
        if (!selection.isCorrect()) {
            return;
        }
        // The cast sits outside the try, so a ClassCastException here is not turned into an
        // ErrorEvent.
        FtpResourceDescriptor descriptor = (FtpResourceDescriptor)selection.getDescriptor();
        if (descriptor.getUsingCredentials()) {
            FtpCredentialsDialog dialog = new FtpCredentialsDialog(context);
            if (runCredentialsDialog(dialog)) {
                return;
            }
            // The entered values are stored on the descriptor before the saver is created, so
            // ResourceSaver sees them.
            descriptor.setUsername(dialog.getUsername());
            descriptor.setPassword(dialog.getPassword());
        }
        try {
            ResourceSaver saver = new ResourceSaver(context, descriptor);
            // The success notice appears only if startAndAssertSuccess returns without throwing.
            saver.startAndAssertSuccess();
            new Notification(context, successTitle, successMessage, 1).show();
        }
        catch(Throwable error) {
            new ErrorEvent(context, error, true).fire();
        }
    }

    private boolean runCredentialsDialog(FtpCredentialsDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        // dispose runs before the cancel state is read, and true tells the caller to stop.
        return dialog.isCanceled();
    }

    // First step of decoding an XOR-obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is the only one this step changes.
            chars[0] ^= 0xa;
        }
        return chars;
    }

    // XORs each character with a five-byte rotating key.
    private static String xorToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Indexes that are equal modulo 5 share a value; for example, 3 and 8 use the i % 5 ==
            // 3 value.
            chars[i] = (char)(chars[i] ^ (char)(i % 5 == 0 ? 0x47 : i % 5 == 1 ? 0x60 : i % 5 == 2 ? 0x5f : i % 5 == 3 ? 0x6d : 0xa));
        }
        return new String(chars).intern();
    }
}
