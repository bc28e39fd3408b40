/*
 * Runs a ServiceCommand for one service descriptor, with the requested status and start mode,
 * through BaseTaskRunner under a title looked up in the context's string resources. runAndWait
 * calls start and then assertSuccess, and declares Throwable, so callers must handle whatever a
 * failed run raises.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceCommand;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceTask extends BaseTaskRunner {

    /**
     * Computed once at class load, before any constructor needs it.
     */
    private static final String title = decodeString(toXorChars(""));

    public ServiceTask(EventContext context, ServiceDescriptor serviceDescriptor, String status, String startMode) {
        super(context, new StringResource(context, title).toString(), new ServiceCommand(context, serviceDescriptor, status, startMode));
    }

    public void runAndWait() throws Throwable {
        start();

        assertSuccess();
    }

    /**
     * Only a one-character string is altered, by xor with 112; decodeString then applies the
     * positional masks.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 112;
        }
        char[] xorChars = chars;
        return xorChars;
    }

    // Decodes an obfuscated string constant with a repeating five-value xor key
    private static String decodeString(char[] xorChars) {
        int i=0;
        char[] encrypted = xorChars;
        // Masks repeat every five chars, so position 5 again uses 107 and position 8 uses 111; the
        // array is overwritten in place and the result is interned.
        for (int length = xorChars.length; length > i; ++i) {
            char enc = encrypted[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 107;
                    break;
                case 1:
                    mask = 119;
                    break;
                case 2:
                    mask = 24;
                    break;
                case 3:
                    mask = 111;
                    break;
                default:
                    mask = 112;
                    break;
            }
            encrypted[i] = (char) (enc ^ mask);
        }
        xorChars = encrypted;
        return (new String(xorChars)).intern();
    }
}
