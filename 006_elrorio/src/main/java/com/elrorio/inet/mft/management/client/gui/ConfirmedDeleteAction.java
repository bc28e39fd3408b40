/*
 * An action that asks the user to confirm a path. Once the user confirms, it runs a
 * StartServiceTask for that path and then tells the ClientContext listener to remove the domain
 * with that path. A failure in either step becomes an ErrorEvent fired on the context, and
 * removeDomain is skipped when the task throws. Labels and confirmation texts are decoded once at
 * class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientContext;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

final class ConfirmedDeleteAction extends ContextAction {

    private final String path;
    /**
     * Receives removeDomain after the task succeeds. Null is rejected at construction.
     */
    private final com.elrorio.inet.mft.management.client.ClientContext listener;

    public ConfirmedDeleteAction(EventContext context, String path, com.elrorio.inet.mft.management.client.ClientContext listener) {
        super(context, actionName, actionDescription);
        Assert.notNull(path);
        this.path = path;
        Assert.notNull(listener);
        this.listener = listener;
    }

    public void actionPerformed(ActionEvent e) {
        // A false result from the confirmation stops the action before any task is built.
        if (!confirm()) {
            return;
        }
        try {
            new StartServiceTask(context, path).runTask();
            // This is reached only if runTask returns without throwing, so the listener is not
            // updated after a failed task.
            listener.removeDomain(path);
        } catch (Throwable t) {
            // Catching Throwable means errors as well as exceptions reach the user as an
            // ErrorEvent instead of escaping actionPerformed.
            new ErrorEvent(context, t, true).fire();
        }
    }

    private boolean confirm() {
        // The path is handed to show together with the decoded title and message, and show's
        // boolean result decides whether actionPerformed goes on.
        return new Confirmation(context, confirmTitle, confirmMessage).show(path);
    }

    private static final String actionDescription = decodeString(requireCharArray(""));
    private static final String confirmMessage = decodeString(requireCharArray(""));
    private static final String confirmTitle = decodeString(requireCharArray(""));
    private static final String actionName = decodeString(requireCharArray(""));

    private static char[] requireCharArray(String key) {
        char[] value = key.toCharArray();
        // Only single-character inputs are XORed. Other lengths pass through.
        if (value.length == 1) {
            value[0] = (char)(value[0] ^ 70);
        }
        return value;
    }

    private static String decodeString(char[] data) {
        int length;
        // Each character is XORed in place with one of five keys picked by its index modulo 5. An
        // empty array skips the loop.
        if ((length = data.length) > 0) for (int i = 0; i < length; i++) {
            char[] input = data;
            int idx = i;
            int mask;
            switch (i%5) {
                case 0:
                    mask = 83;
                    break;
                case 1:
                    mask = 92;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 45;
                    break;
                default:
                    mask = 70;
                    break;
            }
            input[idx] = (char) (input[idx] ^ mask);
        }

        return new String(data).intern();
    }    
}
