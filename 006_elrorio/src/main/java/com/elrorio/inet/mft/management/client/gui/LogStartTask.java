/*
 * A ManagementLongTask that runs a LogConfigurationOperation for one service and its log
 * configuration. Its title is looked up as a StringResource, using a key decoded at class load.
 * execute first calls start and then assertSuccess, and since it declares Throwable, anything
 * either call throws goes to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class LogStartTask extends ManagementLongTask {

    public LogStartTask(EventContext context, String serviceId, ServiceDescriptor descriptor, LogConfiguration configuration) {
        // The title is resolved once, when the task is built, using the given context.
        super(context, new StringResource(context, titleKey).toString(),
                new com.elrorio.inet.mft.management.LogConfigurationOperation(context, serviceId, descriptor, configuration));
    }

    /**
     * Callers use this instead of start alone so that the outcome is checked through assertSuccess
     * before execute returns.
     */
    public void execute() throws Throwable {
        start();
        assertSuccess();
    }

    private static final String titleKey = xorToString(xorBytes(""));

    private static char[] xorBytes(String name) {
        char[] ds = name.toCharArray();
        // Only a one-character array is changed here. Other lengths pass through.
        if (ds.length == 1) {
            ds[0] ^= 53;
        }
        return ds;
    }

    private static String xorToString(char[] arg) {
        int count;
        if ((count = arg.length) > 0) {
            // Each character is XORed in place with one of five keys chosen by its index modulo 5.
            for (int i = 0; i < count; i++) {
                char[] chars = arg;
                int idx = i;
                int key;
                switch (i%5) {
                    case 0:
                        key = 2;
                        break;
                    case 1:
                        key = 68;
                        break;
                    case 2:
                        key = 79;
                        break;
                    case 3:
                        key = 12;
                        break;
                    default:
                        key = 53;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ key);
            }
        }

        return new String(arg).intern();
    }
}
