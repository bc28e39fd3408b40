/*
 * Runs one task through BaseTaskRunner, titled with a string resource and given ResourceTaskParams
 * built from the username and password. runTask lets any failure reach the caller as a Throwable.
 * The resource key for the title is built once, at class load, by the two XOR helpers at the end
 * of the class.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ResourceTaskParams;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class BackgroundTaskRunner extends BaseTaskRunner {

    private static final String title = decodeString(toXorChars(""));

    public BackgroundTaskRunner(EventContext context, String username, String password) {
        super(context, new StringResource(context, title).toString(), new ResourceTaskParams(context, username, password));
    }

    public void runTask() throws Throwable {
        // start runs before assertSuccess, and runTask declares throws Throwable, so neither call
        // handles its own failure here.
        start();
        assertSuccess();
    }
    
    // Single-character strings get an extra XOR before the cyclic key is applied.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // This extra XOR happens only for one-character input; longer input goes to the cyclic
            // key unchanged.
            chars[0] = (char) (chars[0] ^ '*');
        }
        return chars;
    }

    // XORs every character with a five-value cyclic key.
    private static String decodeString(char[] valueChars) {
        for (int i = 0, len = valueChars.length; i < len; i++) {
            int val;
            switch (i % 5) {
                case 0: val = 'D'; break;
                case 1: val = 22; break;
                case 2: val = '>'; break;
                case 3: val = '0'; break;
                default: val = '*';
            }
            // Each position i takes the key value chosen by i % 5, so index 6 uses the second
            // value and index 10 the first again.
            valueChars[i] = (char) (valueChars[i] ^ val);
        }
        return new String(valueChars).intern();
    }

}
