/*
 * Long-running task that tests the resource described by a ResourceDescriptor, shown under a
 * localized title. execute runs start and then assertSuccess, so a failed test is reported to the
 * caller by execute throwing.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

public final class ConnectTask extends ManagementLongTask {

    private static final String titleText = xorToString(xorBytes(""));

    public ConnectTask(EventContext context, ResourceDescriptor descriptor) {
        super(
                context,
                new StringResource(context, titleText).toString(),
                new com.elrorio.inet.mft.management.TestResourceTask(
                        context, descriptor)
        );
    }

    public void execute() throws Throwable {
        start();
        assertSuccess();
    }

    private static char[] xorBytes(String s) {
        final char[] cc = s.toCharArray();
        // Only a one-character input is altered, by XOR with 36, before the positional pass.
        if (cc.length == 1) cc[0] ^= 36;

        return cc;
    }

    private static String xorToString(char[] cc) {
        // Each character is XORed in place with one of five keys chosen by index modulo 5; the
        // array passed in is modified and the interned string returned.
        final char[] cArray = cc;
        for (int i = 0, len = cArray.length; i < len; i++) {
            final int c = i % 5;
            cArray[i] ^= (c == 0 ? 28 : (c == 1 ? 11 : (c == 2 ? 2 : (c == 3 ? 56 : 36))));
        }
        return new String(cArray).intern();
    }
}
