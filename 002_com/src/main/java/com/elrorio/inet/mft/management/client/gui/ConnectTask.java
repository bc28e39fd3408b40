/*
 * Builds a long-running task that connects through a SecurityListener to a given host and port,
 * titled with a localized string looked up by a fixed resource key. startAndWait runs the task and
 * then checks the outcome, so any failure reaches the caller as a thrown exception. It returns the
 * task itself so calls can be chained, and getHost reads the host back from the wrapped operation.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SecurityListener;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ConnectTask extends ManagedLongTask {

    private static final String titleKey = decodeString(toXorChars(""));


    public ConnectTask(EventContext context, String host, int port) {
        super(context, (new StringResource(context, titleKey)).toString(), new SecurityListener(context, host, port));
    }

    public String getHost() {
        // The cast holds because the constructor passes a SecurityListener as the operation.
        return ((SecurityListener) this.operation).getHost();
    }

    public ConnectTask startAndWait() throws Throwable {
        // start must come before assertSuccess, so that the check sees the outcome of this run; a
        // failure propagates as the declared Throwable.
        this.start();
        this.assertSuccess();

        return this;
    }

    /**
     * A one-character input is XORed with 0x4d before decoding; inputs of any other length pass
     * through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the embedded strings.
    private static String decodeString(char[] chars) {
        // Each character is XORed with one of five keys picked by index modulo 5, e.g. index 7
        // gives 7 % 5 = 2 and key 112; the result is interned so equal keys share one String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
