/*
 * Long-running management task that fetches a named log through a FetchLog operation, bounded by
 * the given limit. Callers run execute(), which starts the task and checks success, and then read
 * the text with getResult(), as in new RemoteTaskAction(context, name, 100).execute().getResult().
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.FetchLog;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class RemoteTaskAction extends ManagementLongTask {

    private final static String titleKey = decodeString(xorBytes(""));

    public RemoteTaskAction(EventContext context, String logName, int limit) {
        // The title is the string resource at titleKey.
        super(context, new StringResource(context, titleKey).toString(), new FetchLog(context, logName, limit));
    }

    public String getResult() {
        // The inherited operation field holds the FetchLog passed to super, so this cast holds.
        return ((FetchLog) operation).getLog();
    }

    public RemoteTaskAction execute() throws Throwable {
        // this is returned only if assertSuccess() does not throw, which allows a chained
        // getResult().
        start();
        assertSuccess();
        return this;
    }

    // Decodes a string constant with a five-character XOR key.
    private static String decodeString(char[] chars) {
        // Key by index modulo 5, then an in-place XOR and intern.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] xorBytes(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 16);
        }
        return chars;
    }
}
