/*
 * Long-running management task that runs a DirectoryMonitorOperation for a named directory
 * monitor, with its title taken from a string resource in the event context. runAndVerify starts
 * the task and then calls assertSuccess, so a failed run reaches the caller as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class DirectoryMonitorTask extends ManagementLongTask {
    private static final String titleKey = xorToString(xorBytes(""));

    public DirectoryMonitorTask(EventContext context, String name, DirectoryMonitor directoryMonitor) {
        // The title is resolved once, here, through StringResource in the given context.
        super(context, new StringResource(context, titleKey).toString(), new com.elrorio.inet.mft.management.DirectoryMonitorOperation(context, name, directoryMonitor));
    }

    public void runAndVerify() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Only one-character input gets the extra XOR with the fifth key; other input is returned as
     * is.
     */
    private static char[] xorBytes(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 15);
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, then interns the result.
     */
    private static String xorToString(char[] chars) {
        char key;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    key = 'K';
                    break;
                case 1:
                    key = ';';
                    break;
                case 2:
                    key = '`';
                    break;
                case 3:
                    key = 'E';
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
