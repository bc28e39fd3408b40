/*
 * Starts a described service through a ManagementLongTask. The task's title comes from a string
 * resource, and its request is a ServiceStartRequest for that descriptor. startAndWait runs the
 * task and then lets assertSuccess raise any failure to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceStartRequest;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceStartTask4 extends ManagementLongTask {

    /**
     * Set during class loading, so it is ready when the constructor looks up the resource.
     */
    private static final String resourceKey = xorToString(xorBytes(""));

    public ServiceStartTask4(EventContext context, ServiceDescriptor descriptor) {
        super(context, new StringResource(context, resourceKey).toString(),
                new ServiceStartRequest(context, descriptor));
    }

    public void startAndWait() throws Throwable {
        start();
        assertSuccess();
    }

    private static char[] xorBytes(String str) {
        final char[] cs = str.toCharArray();
        // Only one-character strings get this extra xor with 40.
        if (cs.length == 1)      // no pattern: change the character a bit
            cs[0] ^= 40;
        return cs;
    }

    private static String xorToString(char[] carray) {
        int i;
        int len;

        char xor = 0;
        // Index 3 gives 3 % 5 = 3, so its key is 53. The array is changed in place and the result
        // is interned.
        for (i = 0, len = carray.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    xor = 116;
                    break;
                case 1:
                    xor = 125;
                    break;
                case 2:
                    xor = 67;
                    break;
                case 3:
                    xor = 53;
                    break;
                default:
                    xor = 40;
                    break;
            }
            carray[i] ^= xor;
        }
        return (new String(carray)).intern();
    }

}
