/*
 * A long-running management task that sends a ResourceDescriptorRequest built from the given name
 * and parameters. Its title is a localized string looked up through StringResource. run calls
 * start and then assertSuccess, in that order, and declares Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ResourceDescriptorRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

final class ResourceTask2 extends ManagementLongTask {

    /**
     * Decoded once at class load, before any constructor passes it to StringResource.
     */
    private static final String key = xorToString(xorBytes(""));

    public ResourceTask2(EventContext context, String name, ResourceDescriptor parameters) {
        super(context,
                new StringResource(context, key).toString(),
                new ResourceDescriptorRequest(context, name, parameters)
        );
    }

    public void run() throws Throwable {
        // start comes before assertSuccess, so the check sees the state that start leaves behind.
        start();
        assertSuccess();
    }

    // Prepares the characters of an encoded string constant.
    private static char[] xorBytes(String private_key) {
        final char[] ret = private_key.toCharArray();
        if (ret.length == 1) {
            // Only a one-character input gets this extra XOR before xorToString's position-0
            // value.
            ret[0] ^= 29;
        }
        return ret;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String xorToString(char[] g) {
        char[] input = g;
        int s = g.length;
        int values = 5;
        for (int i = 0; i < s; ++i) {
            switch (i % 5) {
                case 0: {
                    values = 112;
                    break;
                }
                case 1: {
                    values = 5;
                    break;
                }
                case 2: {
                    values = 31;
                    break;
                }
                case 3: {
                    values = 60;
                    break;
                }
                case 4: {
                    values = 29;
                    break;
                }
            }
            // Each char is XORed in place with the value for i % 5; index 1, for example, uses 5.
            // The starting value 5 is always replaced first.
            input[i] ^= values;
        }
        return new String(input).intern();
    }
}
