/*
 * Runs a ServiceLoadTask to completion, then immediately triggers a StartServerAction against the
 * same AccountProvider window. A throwable from either step is shown through an ErrorEvent and is
 * not rethrown. The action is registered with key code 65 and modifier value 2.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.AccountProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class ConnectionAction extends ContextAction {

    private static final String actionName = xorToString(toXorChars(""));
    private static final String actionDescription = xorToString(toXorChars(""));

    private final AccountProvider window;

    public ConnectionAction(EventContext context, AccountProvider window) {
        super(context, actionName, actionDescription);
        
        setAccelerator(65 /* A */, 2);

        // A null provider fails at construction, after the accelerator is already set.
        Assert.notNull(window);
        this.window = window;
    }

    public void actionPerformed(ActionEvent arg0) {
        try {
            // startAndWait blocks and throws on failure, which skips the StartServerAction
            // entirely.
            new ServiceLoadTask(context).startAndWait();
            // Called directly with a null event, so the server start follows the load in the same
            // call.
            new StartServerAction(context, window).actionPerformed(null);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * Only a one-char input gets this XOR. Longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x11;
        }
        
        return chars;
    }

    /**
     * Cycles through five XOR keys by position mod 5, changing the array in place, and interns the
     * result.
     */
    private static String xorToString(char[] data) {
        int size = data.length;
        for (int pos = 0; pos < size; pos++) {
            int xorKey;
            switch (pos % 5) {
                case 0:
                    xorKey = 0x7d;
                    break;
                case 1:
                    xorKey = 0x51;
                    break;
                case 2:
                    xorKey = 0x27;
                    break;
                case 3:
                    xorKey = 0x42;
                    break;
                default:
                    xorKey = 0x11;
                    break;
            }
            data[pos] ^= xorKey;
        }

        return new String(data).intern();
    }
}
