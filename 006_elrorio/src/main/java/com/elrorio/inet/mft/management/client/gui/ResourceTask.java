/*
 * A long-running management task aimed at a ResourceTarget built from two strings, with a display
 * name taken from a localized string resource. execute starts the task and then asserts success,
 * so a failed run reaches the caller as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ResourceTarget;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ResourceTask
        extends ManagementLongTask {
    private final static String resourceName;

    static {
        resourceName = decode(toChars(""));
    }

    public ResourceTask(EventContext context, String first, String second) {
        super(context, new StringResource(context, resourceName).toString(), new ResourceTarget(context, first, second));
    }

    public void execute()
            throws Throwable {
        // assertSuccess is checked only after start, so it looks at the outcome of this run.
        start();
        assertSuccess();
    }

    // Removes the XOR mask from a string constant.
    private static String decode(char[] chars) {
        int m = chars.length;
        int j = m;
        char[] buffer = chars;
        // Index modulo 5 selects the XOR key for each character of the array.
        for (int i = 0; i < j; i++) {
            chars = buffer;
            int k = i;
            int n = chars[k];
            switch (i % 5) {
                case 0:
                    m = 1;
                    break;
                case 1:
                    m = 74;
                    break;
                case 2:
                    m = 7;
                    break;
                case 3:
                    m = 73;
                    break;
                default:
                    m = 112;
            }
            chars[k] = ((char) (n ^ m));
        }
        return new String(buffer).intern();
    }

    /**
     * A one-character input gets one more XOR with 0x70 before decoding.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 0x70));
        }
        return chars;
    }
}
