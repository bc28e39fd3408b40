/*
 * Wraps a LoginTask, built from a service name, a login and a superKey flag, in a BaseTaskRunner.
 * The runner's title comes from a resource string looked up by a decoded key. startAndWait runs
 * the task and then checks its outcome, so callers see either a normal return or the task's
 * failure thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.LoginTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ConfirmedLoginTask extends BaseTaskRunner {

    private static final String titleKey = decodeString(toXorChars(""));

    public ConfirmedLoginTask(EventContext context, String serviceName, String login, boolean superKey) {
        super(context, new StringResource(context, titleKey).toString(), new LoginTask(context, serviceName, login, superKey));
    }

    public void startAndWait() throws Throwable {
        // start must come first, because assertSuccess reads the outcome of the finished run and
        // throws its failure.
        start();
        assertSuccess();
    }

    /**
     * Applies the extra XOR only to a one-char input.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x20;
        }
        
        return chars;
    }

    /**
     * XORs each char with a key picked by position mod 5, then interns the decoded string.
     */
    private static String decodeString(char[] data) {
        int size = data.length;
        for (int pos = 0; pos < size; pos++) {
            int xorKey;
            switch (pos % 5) {
                case 0:
                    xorKey = 0x41;
                    break;
                case 1:
                    xorKey = 0x2e;
                    break;
                case 2:
                    xorKey = 0x52;
                    break;
                case 3:
                    xorKey = 0x59;
                    break;
                default:
                    xorKey = 0x20;
                    break;
            }
            data[pos] ^= xorKey;
        }

        return new String(data).intern();
    }
}
