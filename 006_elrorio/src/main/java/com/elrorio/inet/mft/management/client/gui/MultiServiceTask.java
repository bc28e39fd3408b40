/*
 * Wraps a ServiceDescriptorTask for a name and a set of service descriptors in a
 * ManagementLongTask, whose title is a string resource looked up by a decoded key. execute9 starts
 * the task and then asserts success, passing on any Throwable these calls raise.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceDescriptorTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class MultiServiceTask extends ManagementLongTask {
    private static final String resourceKey;

    public MultiServiceTask(EventContext eventContext, String name, ServiceDescriptor[] descriptors) {
        super(eventContext, (new StringResource(eventContext, resourceKey)).toString(), new ServiceDescriptorTask(eventContext, name, descriptors));
    }

    public void execute9() throws Throwable {
        // assertSuccess follows start, so it inspects the outcome of this run.
        this.start();
        this.assertSuccess();
    }

    static {
        resourceKey = decodeString(toDecodeChars(""));
    }

    private static char[] toDecodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR with 56 before decodeString.
            chars[0] ^= 56;
        }

        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {
        int position = 0;
        for (int length = chars.length; position < length; position++) {
            // Example: position 3 gives 3 % 5 = 3, so that character is XORed with 126.
            chars[position] ^= (position % 5 == 0 ? 15 : position % 5 == 1 ? 92 : position % 5 == 2 ? 19 : position % 5 == 3 ? 126 : 56);
        }

        return new String(chars).intern();
    }
}
