/*
 * Wraps a ParameterizedTargetTask for one name in a ManagementLongTask, whose title is a string
 * resource looked up by a decoded key. execute starts the task and then asserts success, passing
 * on any Throwable either call raises.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ParameterizedTargetTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class SingleServiceTask extends ManagementLongTask {
    private static final String resourceKey;

    public SingleServiceTask(EventContext eventContext, String name) {
        super(eventContext, (new StringResource(eventContext, resourceKey)).toString(), new ParameterizedTargetTask(eventContext, name));
    }

    public void execute() throws Throwable {
        // assertSuccess follows start, so it inspects the outcome of this run.
        this.start();
        this.assertSuccess();
    }

    static {
        resourceKey = decodeString(toDecodeChars(""));
    }

    private static char[] toDecodeChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character input gets this extra XOR with 103 before decodeString.
        if (chars.length == 1) {
            chars[0] ^= 103;
        }

        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {
        int position = 0;
        for (int length = chars.length; position < length; position++) {
            // Example: position 4 gives 4 % 5 = 4, so that character is XORed with 103.
            chars[position] ^= (position % 5 == 0 ? 28 : position % 5 == 1 ? 52 : position % 5 == 2 ? 38 : position % 5 == 3 ? 73 : 103);
        }

        return new String(chars).intern();
    }
}
