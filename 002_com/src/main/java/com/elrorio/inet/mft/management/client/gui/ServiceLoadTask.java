/*
 * Runs the services task for the given event context inside the shared task runner, with a title
 * taken from the string resources under titleKey. startAndWait starts the run and then calls
 * assertSuccess, so a failed load reaches the caller as a thrown Throwable. Unlike the accounts
 * loader, this runner returns nothing and offers no getters.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceLoadTask extends BaseTaskRunner {

    public ServiceLoadTask(EventContext eventContext) {
        super(eventContext, new StringResource(eventContext, titleKey).toString(), new com.elrorio.inet.mft.management.ServicesTask(eventContext));
    }

    public void startAndWait() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Resource key for the title, built once when the class loads.
     */
    private static final String titleKey = decodeString(encodeChars(""));

    private static char[] encodeChars(String plainString) {
        char[] chars = plainString.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x3a;
        return chars;
    }

    // XOR each character with a key cycling over five values
    private static String decodeString(char[] chars) {
        int size = chars.length;
        for (int i = 0; i < size; i++) {
            int key = 0;
            char symbol = chars[i];
            // Index 4 falls to the default branch, so that character is XORed with 0x3a.
            switch(i % 5) {
              case 0:
                key = 0x1a;
                break;
              case 1:
                key = 0x36;
                break;
              case 2:
                key = 0x21;
                break;
              case 3:
                key = 0x1f;
                break;
              default:
                key = 0x3a;
            }
            chars[i] = (char)(symbol ^ key);
        }
        return new String(chars).intern();
    }
}
