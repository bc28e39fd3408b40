/*
 * Runs a DefaultTask and then a StartServerAction for the given AccountProvider when the action
 * fires. Any failure is reported through an ErrorEvent. It registers an accelerator in its
 * constructor. Its label and description come from the same two-step xor routine as the other
 * actions, with its own key.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.AccountProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class OpenConsoleAction extends ContextAction {

    private static final String label = xorToString(toXorChars(""));
    private static final String description = xorToString(toXorChars(""));
    /**
     * The provider is never used directly here; it is only passed on to StartServerAction.
     */
    private final AccountProvider client;

    public OpenConsoleAction(EventContext context, AccountProvider client) {
        super(context, label, description);
        setAccelerator(79, 2);
        Assert.notNull(client);
        this.client = client;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // If DefaultTask throws, StartServerAction never runs, and the error is fired instead.
            new DefaultTask(context).execute();
            new StartServerAction(context, client).actionPerformed(null);
        } catch (Throwable error) {
            new ErrorEvent(context, error, true).fire();
        }
    }

    // first step of decoding an encoded string constant
    private static char[] toXorChars(String paramString) {
        // Only a one-character constant gets this extra xor with 77, before xorToString runs.
        char[] xorChars = paramString.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] = (char) (xorChars[0] ^ 77);
        }

        return xorChars;
    }

    // second step: xor with a repeating five-value key
    private static String xorToString(char[] xorChars) {
        // Changes the array in place. Index i uses key position i % 5, so index 5 starts the cycle
        // again with 80.
        char[] chars = xorChars;
        int length = xorChars.length;

        for (int i = 0; i < length; ++i) {
            char xorChar = chars[i];
            byte xorValue;
            switch (i % 5) {
                case 0:
                    xorValue = 80;
                    break;
                case 1:
                    xorValue = 7;
                    break;
                case 2:
                    xorValue = 2;
                    break;
                case 3:
                    xorValue = 11;
                    break;
                default:
                    xorValue = 77;
            }

            chars[i] = ((char) (xorChar ^ xorValue));
        }

        return new String(chars).intern();
    }
}
