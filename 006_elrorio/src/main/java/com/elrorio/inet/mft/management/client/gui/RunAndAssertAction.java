/*
 * Long-running management task that sends a ManagementRequest built from the two given strings,
 * with its title taken from a StringResource key. runAndAssert starts the task and then asserts
 * its success, letting any throwable reach the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagementRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class RunAndAssertAction extends ManagementLongTask {

    /**
     * Resource key resolved into the task title when each instance is constructed.
     */
    private static final String resourceKey = xorToString(xorBytes(""));

    public RunAndAssertAction(EventContext context, String s, String s1) {
        super(context, new StringResource(context, resourceKey).toString(), new ManagementRequest(context, s, s1));
    }

    public void runAndAssert() throws Throwable {
        // assertSuccess runs only after start returns, and checks the outcome that start produced.
        start();
        assertSuccess();
    }

    /**
     * A single-character input is XORed; other lengths are returned unchanged.
     */
    private static char[] xorBytes(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'i';
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a five-value rolling key.
    private static String xorToString(char[] c) {
        // Each character is XORed in place with a key picked by its index modulo 5; the returned
        // string is interned.
        int i = 0;
        for (int n = c.length; n > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 105;
                    break;
            }
            c[i] ^= key;
        }

        return new String(c).intern();
    }
}
