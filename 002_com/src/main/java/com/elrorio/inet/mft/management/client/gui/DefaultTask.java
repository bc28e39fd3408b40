/*
 * Runs a StatusCheckTask as a ManagementLongTask whose title is a resource string looked up by a
 * decoded key. startAndWait starts the task and throws its failure through assertSuccess.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StatusCheckTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class DefaultTask extends ManagementLongTask {

    private static final String titleKey = decodeString(toXorChars(""));

    public DefaultTask(EventContext context) {
        super(context, new StringResource(context, titleKey).toString(), new StatusCheckTask(context));
    }

    public void startAndWait() throws Throwable {
        // The order matters, because assertSuccess inspects the outcome of the run that start
        // performed.
        start();
        assertSuccess();
    }

    /**
     * Only a single-char input gets the extra XOR here.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        
        return chars;
    }

    /**
     * XORs in place with a key chosen by position mod 5, then interns the result.
     */
    private static String decodeString(char[] data) {
        int size = data.length;
        for (int pos = 0; pos < size; pos++) {
            int xorKey;
            switch (pos % 5) {
                case 0:
                    xorKey = 0x36;
                    break;
                case 1:
                    xorKey = 0x19;
                    break;
                case 2:
                    xorKey = 0x4e;
                    break;
                case 3:
                    xorKey = 0x38;
                    break;
                default:
                    xorKey = 0x26;
                    break;
            }
            data[pos] ^= xorKey;
        }

        return new String(data).intern();
    }
}
