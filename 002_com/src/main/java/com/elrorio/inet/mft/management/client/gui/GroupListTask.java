/*
 * Wraps a GroupListOperation for a given caption in a long-running task labelled by a string
 * resource, and exposes the groups it retrieves. runAndWait starts the task, asserts success and
 * returns the task itself, so a caller can chain getGroups onto it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GroupListOperation;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class GroupListTask extends ManagedLongTask {

    private static final String lookupKey = decodeString(toXorChars(""));

    public GroupListTask(EventContext context, String caption) {
        super(
            context,
            (new StringResource(context, lookupKey)).toString(),
            new GroupListOperation(
                context,
                caption
            )
        );
    }

    public Group[] getGroups() {
        // operation holds whatever was passed to super; the cast holds because the constructor
        // passes a GroupListOperation.
        return ((GroupListOperation) operation).getGroups();
    }

    /**
     * Any failure surfaces from assertSuccess as a Throwable, and the task is returned only on
     * success.
     */
    public GroupListTask runAndWait() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    /**
     * Only a one-character input is altered, by XOR with 5.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    /**
     * XORs each char in place with keys cycling by index mod 5 through 40, 113, 41, 23, 5; index
     * 6, for example, uses 113. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
