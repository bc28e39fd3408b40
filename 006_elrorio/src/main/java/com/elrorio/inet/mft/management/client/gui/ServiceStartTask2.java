/*
 * Runs a ServiceCommand built from a service descriptor, host and password as a ManagementLongTask
 * whose title comes from a string resource. startAndWait starts the task and then calls
 * assertSuccess.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceCommand;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceStartTask2 extends ManagementLongTask {

    /**
     * Resolved at class loading by passing a literal through xorBytes and then xorToString; the
     * constructor uses it as the StringResource key for the title.
     */
    private static final String resourceKey = xorToString(xorBytes("")); //$NON-NLS-1$

    /**
     * Creates a new instance of ServiceStartTask2.
     *
     * @param context               an <code>EventContext</code> value
     * @param serviceDescriptor     a <code>ServiceDescriptor</code> value
     * @param host               a <code>String</code> value
     * @param password              a <code>String</code> value
     */
    public ServiceStartTask2(EventContext context, ServiceDescriptor serviceDescriptor, String host, String password) {
        // The command object carries the descriptor, host and password; the inherited task runs
        // it.
        super(context, new StringResource(context, resourceKey).toString(), new ServiceCommand(context, serviceDescriptor, host, password));
    }

    public void startAndWait() throws Throwable {

        start();
        assertSuccess();
    }

    /**
     * Only a one-character literal has its character XORed with 0x25 here. Other lengths are
     * returned unchanged for xorToString.
     */
    private static char[] xorBytes(String str) {
        char[] bytes = str.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= 0x25;
        }

        return bytes;
    }

    /**
     * XORs each character in place with a key picked by index mod 5 (0x1C, 0x2D, 0x35, 0x5F,
     * 0x25); index 6 gives 6 % 5 = 1, so key 0x2D. The result is interned.
     */
    private static String xorToString(char[] bytes) {
        for (int bc = bytes.length, i = 0; i < bc; i++) {
            bytes[i] = (char) (bytes[i] ^ (i % 5 == 0 ? 0x1C : i % 5 == 1 ? 0x2D : i % 5 == 2 ? 0x35 : i % 5 == 3 ? 0x5F : 0x25));
        }

        return new String(bytes).intern();
    }
}
