/*
 * Runs a ResourceOperation for one ResourceDescriptor through BaseTaskRunner, under a display
 * title resolved from a StringResource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

public final class ResourceSaver extends BaseTaskRunner {

    private static final String title = decode(toXorChars(""));

    public ResourceSaver(EventContext context, ResourceDescriptor descriptor) {
        // The title constant is resolved through StringResource before being passed as the
        // runner's display text.
        super(context, new StringResource(context, title).toString(),
                new com.elrorio.inet.mft.management.ResourceOperation(context, descriptor));
    }

    /**
     * Starts the task and then calls assertSuccess, so a failure reported there reaches the caller
     * as a Throwable.
     */
    public void startAndAssertSuccess() throws Throwable {
        start();
        assertSuccess();
    }

    private static char[] toXorChars(String s) {
       char[] chars = s.toCharArray();
       // One-character input is XORed with 0x37 (55), the same value as the fifth key entry. Other
       // lengths pass through unchanged.
       if (chars.length == 1) {
           chars[0] = (char)(chars[0] ^ 0x37);
       }
       return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(final char[] encoded) {
        // Rewrites the array in place using key[i % 5] from 60, 11, 38, 84 and 55, then returns
        // the interned text.
        for (int i = 0, encodedLength = encoded.length; i < encodedLength; i++) {
            int xorConst;
            switch(i % 5) {
                case 0:
                    xorConst = 60;
                    break;
                case 1:
                    xorConst = 11;
                    break;
                case 2:
                    xorConst = 38;
                    break;
                case 3:
                    xorConst = 84;
                    break;
                default:
                    xorConst = 55;
                    break;
            }
            encoded[i] = (char)(encoded[i] ^ xorConst);
        }
        return new String(encoded).intern();
    }
}
