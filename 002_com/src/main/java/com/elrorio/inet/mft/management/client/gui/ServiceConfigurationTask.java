/*
 * Sends updated service descriptors and initial configurations for one service as an
 * UpdateServicesRequest, run as a long task with a localized title. Callers use startAndWait,
 * which throws if the request failed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.UpdateServicesRequest;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

/**
 * Threaded service configuration task.
 */
final class ServiceConfigurationTask extends ManagementLongTask {

    public ServiceConfigurationTask(EventContext context, String serviceName, ServiceDescriptor[] descriptors,
            Configuration[] initialConfigurations) {
        super(context, new StringResource(context, titleResource).toString(),
                new UpdateServicesRequest(context, serviceName, descriptors, initialConfigurations));
    }

    /**
     * start runs the request and assertSuccess is called right after it, so a failure reaches the
     * caller as a thrown Throwable.
     */
    public void startAndWait() throws Throwable {
        start();
        assertSuccess();
    }

    private static final String titleResource;

    static {

        titleResource = decodeString(toXorChars(""));
    }

    /**
     * Only a one-character input is changed, by XOR with 0x78.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x78);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its position modulo 5 (7, 41, 26, 96, 120); for
     * example, 'a' (0x61) at position 0 becomes 0x66. The result is interned.
     */
    private static String decodeString(char[] encoded) {

        for (int i = 0; i < encoded.length; i++) {

            int c;
            switch (i % 5) {
                case 0: c = 7; break;
                case 1: c = 41; break;
                case 2: c = 26; break;
                case 3: c = 96; break;
                default: c = 120; break;
            }
            encoded[i] = (char) (encoded[i] ^ c);
        }
        return new String(encoded).intern();
    }
}
