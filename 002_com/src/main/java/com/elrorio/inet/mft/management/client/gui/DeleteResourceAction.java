/*
 * Deletes a named resource after the user confirms. The action asks through a Confirmation, runs a
 * DeleteResourceTask and, only when that task finishes without throwing, tells the AccountProvider
 * to drop the name. Any failure from the task or the provider is reported as an ErrorEvent rather
 * than propagating out of actionPerformed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.AccountProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

final class DeleteResourceAction extends ContextAction {

    private static final String name = xorToString(toXorChars(""));
    private static final String description = xorToString(toXorChars(""));
    private static final String confirmTitle = xorToString(toXorChars(""));
    private static final String confirmMessage = xorToString(toXorChars(""));
    private final String resourceName;
    private final AccountProvider listener;

    public DeleteResourceAction(EventContext context, String resourceName, AccountProvider listener) {
        super(context, name, description);
        // Each argument is checked before it is assigned, so a null name or provider fails at
        // construction rather than when the action fires.
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
        Assert.notNull(listener);
        this.listener = listener;
    }

    public void actionPerformed(ActionEvent event) {
        // Declining returns before any task is created, so nothing is deleted.
        boolean ok = confirm();
        if (!ok) {
            return;
        }
        try {
            DeleteResourceTask task = new DeleteResourceTask(context, resourceName);
            // If this throws, the remove call below is skipped, so the provider keeps the name
            // whenever the delete does not succeed.
            task.startAndAssertSuccess();
            listener.remove(resourceName);
        }
        catch(Throwable error) {
            // Catching Throwable sends errors as well as exceptions to the ErrorEvent, and the
            // action itself never throws.
            new ErrorEvent(context, error, true).fire();
        }
    }

    private boolean confirm() {
        Confirmation confirmation = new Confirmation(context, confirmTitle, confirmMessage);
        // The resource name goes to show, alongside the title and message given to the
        // Confirmation.
        return confirmation.show(resourceName);
    }

    // First step of decoding an XOR-obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Arrays whose length is other than one come back exactly as toCharArray produced
            // them.
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    // XORs each character with a five-byte rotating key.
    private static String xorToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Positions cycle through five values by i % 5; for example, index 6 uses the same
            // value as index 1.
            chars[i] = (char)(chars[i] ^ (char)(i % 5 == 0 ? 0x1f : i % 5 == 1 ? 0x2d : i % 5 == 2 ? 0x6c : i % 5 == 3 ? 0x8 : 0x7f));
        }
        return new String(chars).intern();
    }
}
