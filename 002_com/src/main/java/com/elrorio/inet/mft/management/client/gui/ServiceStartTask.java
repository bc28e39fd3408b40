/*
 * Long-running task whose name is a localized string and whose response is an AccessDeniedResponse
 * for the given host and service, passed to ManagedLongTask. startAndAssertSuccess calls start and
 * then assertSuccess, and lets any Throwable from them reach the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.AccessDeniedResponse;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceStartTask extends ManagedLongTask {

    /**
     * Resource key that the constructor turns into the task's localized name.
     */
    private final static String taskName = decode(prepare(""));

    public ServiceStartTask(EventContext context, String host, String serviceName) {
        super(context, new StringResource(context, taskName).toString(), new AccessDeniedResponse(context, host, serviceName));
    }

    public void startAndAssertSuccess() throws Throwable {
        // assertSuccess is called only after start returns, and any Throwable from either call
        // goes to the caller.
        start();
        assertSuccess();
    }

    // Strings are stored masked and decoded when the class is loaded.
    private static char[] prepare(String s) {
        // Only a one-character input is changed, XORed with the key decode uses at every fifth
        // position; other inputs pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed in place with one of five keys chosen by its index mod 5; the
        // result is interned so equal values share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
