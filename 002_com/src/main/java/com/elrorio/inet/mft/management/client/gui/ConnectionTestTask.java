/*
 * Runs a ResourceConnectionTest for a named resource and password as a titled task through
 * BaseTaskRunner. The title comes from a StringResource lookup. execute8 calls start and then
 * assertSuccess in that order. Anything either call throws propagates, since the method declares
 * Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ResourceConnectionTest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ConnectionTestTask extends BaseTaskRunner {

    private static final String titleKey = xorDecode(toXorChars(""));

    public ConnectionTestTask(EventContext context, String resourceName, String password) {
        // The title lookup runs inside the super call, before any instance field can be read, so
        // it uses the context argument.
        super(context, new StringResource(context, titleKey).toString(), new ResourceConnectionTest(context, resourceName, password));
    }

    public void execute8() throws Throwable {
        start();
        assertSuccess();
    }

    private static char[] toXorChars(String str) {
        char[] encoded = str.toCharArray();
        if (encoded.length == 1) {
            encoded[0] ^= 0x50;
        }
        return encoded;
    }

    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;
        // Each character is XORed with a key chosen by its index mod 5; for example, index 3 uses
        // 0x78. The array is modified in place and the result is interned.
        for (int i = 0, max = decoded.length; i < max; i++) {
            int decodingKey = 0;
            switch (i % 5) {
                case 0:
                    decodingKey = 0x31;
                    break;

                case 1:
                    decodingKey = 0x72;
                    break;

                case 2:
                    decodingKey = 0x6f;
                    break;

                case 3:
                    decodingKey = 0x78;
                    break;

                default:
                    decodingKey = 0x50;
                    break;
            }
            decoded[i] = (char) (decoded[i] ^ decodingKey);
        }
        return new String(decoded).intern();
    }
}
