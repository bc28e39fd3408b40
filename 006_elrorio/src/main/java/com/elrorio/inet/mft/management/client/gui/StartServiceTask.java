/*
 * Long-running management task that wraps a ServiceTask for the given endpoint, under a title
 * resolved from the context at construction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class StartServiceTask extends ManagementLongTask {

    private static final String resourceKey = xorToString(xorBytes(""));

    public StartServiceTask(EventContext eventContext, String endpoint) {
        super(eventContext, new StringResource(eventContext, resourceKey).toString(), new ServiceTask(eventContext, endpoint));
    }

    /**
     * start must run before assertSuccess, which checks the outcome of that run; any Throwable is
     * passed on to the caller.
     */
    public void runTask() throws Throwable {
        start();
        assertSuccess();
    }

    private static char[] xorBytes(String bArray) {
        char[] bytes = bArray.toCharArray();

        if (bytes.length == 1)
            bytes[0] ^= (char) 107;

        return bytes;
    }

    /**
     * Each char is XORed with the key at its index mod 5 (119, 23, 125, 25, 107), and the result
     * is interned.
     */
    private static String xorToString(char[] bytes) {

        for (int i = 0, len = bytes.length; i < len; ++i) {
            bytes[i] = ((char) (bytes[i] ^ (i % 5 == 0 ? (char) 119 :
                    (i % 5 == 1 ? (char) 23 :
                            (i % 5 == 2 ? (char) 125 :
                                    (i % 5 == 3 ? (char) 25
                                            : (char) 107))))));
        }

        return new String(bytes).intern();
    }

}
