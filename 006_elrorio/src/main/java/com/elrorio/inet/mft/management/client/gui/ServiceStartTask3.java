/*
 * Wraps a ServiceOperation built from the context, name and descriptor in a ManagementLongTask
 * titled by the titleKey string resource. runAndWait calls start and then assertSuccess, so a
 * failure recorded by the task can be thrown to the caller. The title is resolved once in the
 * constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceOperation;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceStartTask3 extends ManagementLongTask {

    /**
     * The resource key for the task title, turned into text through StringResource when the task
     * is made.
     */
    private static final String titleKey = decodeString(decodeChars(""));

    public ServiceStartTask3(EventContext context, String name, ServiceDescriptor descriptor) {
        super(context, new StringResource(context, titleKey).toString(), 
            new ServiceOperation(context, name, descriptor));
    }

    public void runAndWait() throws Throwable {
        start();
        // Must follow start so the outcome of the operation is checked before runAndWait returns.
        assertSuccess();
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x6e);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a 5-byte repeating key.
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] = (char)(chars[i] ^ (i % 5 != 0
                    ? i % 5 != 1
                        ? i % 5 != 2
                            ? i % 5 != 3 ? 110 : 45
                            : 35
                        : 73
                    : 121));
        }
        return new String(chars).intern();
    }
}
