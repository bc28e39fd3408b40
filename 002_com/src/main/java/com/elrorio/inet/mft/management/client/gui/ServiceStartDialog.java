/*
 * A task runner whose title comes from a string resource and whose work source is a ServiceSource
 * built from the profile name and group.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceSource;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceStartDialog extends BaseTaskRunner {

    private static final String titleKey = decodeString(toXorChars(""));

    public ServiceStartDialog(EventContext context, String profileName, Group group) {
        super(context, new StringResource(context, titleKey).toString(), new ServiceSource(context, profileName, group));
    }

    public void startAndVerify() throws Throwable {
        // start runs first and assertSuccess follows; a Throwable from either propagates to the
        // caller.
        start();
        assertSuccess();
    }

    /**
     * A one-char input is XORed with 42 here and again with key 120 at index 0 in decodeString.
     */
    private static char[] toXorChars(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 42;
        }
        return buf;
    }

    /**
     * XORs chars in place with keys cycling every five indexes and returns the interned string.
     */
    private static String decodeString(char[] buf) {
        for (int index = 0, length = buf.length; length > index; index++) {
            int key = 0;
            switch (index % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 42;
                    break;
            }
            buf[index] ^= key;
        }
        return new String(buf).intern();
    }
}
