/*
 * Long-running task that starts a named service of a domain through a StartServiceOperation. Its
 * title is a string resource whose key is restored at class load. execute11 runs the task and then
 * checks the outcome, so the caller sees a failure as a Throwable thrown from this method.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceStartTask4 extends ManagedLongTask {
    /**
     * The resource key is restored once, at class load, by the two helpers below.
     */
    private static final String titleKey = decodeString(toXorChars(""));

    public ServiceStartTask4(EventContext context, String domain, String service) {
        super(context, new StringResource(context, titleKey).toString(),
                new com.elrorio.inet.mft.management.StartServiceOperation(context, domain, service));
    }

    public void execute11()
        throws Throwable {
        // The success check runs only after start returns; reversing the order would check before
        // the operation ran.
        start();
        assertSuccess();
    }

    // Restores a string constant stored in scrambled form.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets XOR 4 here and 0x71 in decodeString, a net mask of 0x75.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 4);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            // The mask cycles by index % 5. For example, index 2 uses 0x73 and index 7 uses it
            // again.
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x71;
                    break;
                case 1:
                    chars[i] ^= 0x0e;
                    break;
                case 2:
                    chars[i] ^= 0x73;
                    break;
                case 3:
                    chars[i] ^= 0x01;
                    break;
                case 4:
                    chars[i] ^= 0x04;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
