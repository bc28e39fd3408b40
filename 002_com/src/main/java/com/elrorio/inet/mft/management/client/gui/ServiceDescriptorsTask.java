/*
 * Wraps a ServiceDescriptorsOperation, built from the given name and descriptor array, in a
 * BaseTaskRunner whose title is resolved as a string resource through the event context. execute
 * starts the task and then calls assertSuccess; because it declares Throwable, any failure from
 * either call passes to the caller instead of being handled here.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceDescriptorsOperation;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceDescriptorsTask extends BaseTaskRunner {
    /**
     * Resolved once when the class loads and shared by all instances.
     */
    private final static String titleKey = decodeString(toXorChars(""));

    public ServiceDescriptorsTask(EventContext context, String name, ServiceDescriptor[] descriptors) {
        super(context, new StringResource(context, titleKey).toString(), new ServiceDescriptorsOperation(context, name, descriptors));
    }

    public void execute() throws Throwable {
        start();
        assertSuccess();
    }

    // First step of decoding an encoded string constant
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 124;
        return chars;
    }

    // Second step: XORs each char with a key cycling over five values
    private static String decodeString(char[] chars) {
        int length = chars.length, i = 0;
        while (length > i) {
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 52 : ((i % 5) == 1 ? 69 : ((i % 5) == 2 ? 74 : ((i % 5) == 3 ? 24 : 124)))));
            length = chars.length;
            i++;
        }
        return new String(chars).intern();
    }
}
