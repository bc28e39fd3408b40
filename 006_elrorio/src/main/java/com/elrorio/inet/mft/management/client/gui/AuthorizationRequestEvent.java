/*
 * Runs a management long task that creates a service. The constructor reads a display string from
 * a resource key and passes it, with a ServiceCreateContext wrapping the service name and
 * descriptor, to the superclass. Callers then invoke execute, which starts the task and asserts
 * success, so a failed run comes back as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceCreateContext;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class AuthorizationRequestEvent extends ManagementLongTask {
    /**
     * Built once at class load by passing a literal through the two character helpers below, then
     * used as the StringResource key.
     */
    private static final String resourceKey = xorToString(xorBytes(""));

    public AuthorizationRequestEvent(EventContext context, String serviceName, ServiceDescriptor descriptor) {
        super(context, new StringResource(context, resourceKey).toString(), new ServiceCreateContext(context,
                serviceName, descriptor));
    }

    public void execute() throws Throwable {
        // assertSuccess is checked only after start returns, so the task must have finished by
        // then for the check to mean anything.
        start();
        assertSuccess();
    }

    /**
     * Flips a lone character with 17, the same value as the fifth cyclic key below; arrays of any
     * other length come back untouched. The array is changed in place.
     */
    private static char[] xorBytes(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 17;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5 from 120, 48, 29, 75, 17;
     * index 7, for example, uses 7 % 5 = 2, key 29. Returns the interned result.
     */
    private static String xorToString(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = result;
            int index = i;
            char ch = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 17;
                    break;
            }
            target[index] = (char) (ch ^ key);
        }
        return new String(result).intern();
    }
}
