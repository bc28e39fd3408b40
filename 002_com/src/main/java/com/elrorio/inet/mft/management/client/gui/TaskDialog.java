/*
 * Task runner whose window title is looked up from a fixed resource key, while the caller's title
 * and label go to a ProgressRunner. run() starts the work and then asserts success, so a failure
 * reaches the caller as a Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ProgressRunner;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class TaskDialog extends BaseTaskRunner {

    private static final String titleKey = decodeString(toXorChars(""));

    public TaskDialog(EventContext context, String title, String label) {
        // The window title always comes from titleKey through StringResource. The title argument
        // is used only by the ProgressRunner.
        super(context, new StringResource(context, titleKey).toString(), new ProgressRunner(context, title, label));
    }

    /**
     * assertSuccess, from BaseTaskRunner, is called right after start, and any Throwable it throws
     * passes through run. Callers therefore need no separate success check.
     */
    public void run() throws Throwable {
        start();
        assertSuccess();
    }

    // Masks a single-character constant before it is decoded.
    private static char [] toXorChars(String s){
        char [] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 26;
        return chars;
    }

    // Removes the position-keyed XOR mask from a string constant.
    private static String decodeString(char [] x){
        // XORs each char in place with a key picked by its index modulo 5, then interns the
        // result.
        char [] bytes = x;
        int i = 0;
        for (int length = bytes.length; i<length; i++){
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 26;
                    break;
            }
            bytes[i] = (char)(bytes[i] ^ key);
        }
        return new String(bytes).intern();
    }
}
