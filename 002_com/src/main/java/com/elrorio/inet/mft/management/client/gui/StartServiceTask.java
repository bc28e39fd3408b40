/*
 * A BaseTaskRunner that runs an Op built from the event context, the domain and the service
 * descriptor. Its title is looked up through StringResource when the task is constructed.
 * startAndWait calls start and then assertSuccess immediately after start returns, so a failed run
 * reaches the caller as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.Op;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class StartServiceTask extends BaseTaskRunner {

    private static final String title = decode(prepare(""));

    public StartServiceTask(EventContext context, String domain,
                            ServiceDescriptor descriptor) {
        super(context, new StringResource(context, title).toString(),
                new Op(context, domain, descriptor));
    }

    /**
     * start must come before assertSuccess, since the outcome is checked only after the run.
     */
    public void startAndWait() throws Throwable {
        start();
        assertSuccess();                                    
    }

    // String constants are stored XOR-masked with a per-class key.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x20;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5, for example index 0 uses
     * key 98 and index 5 uses it again.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
