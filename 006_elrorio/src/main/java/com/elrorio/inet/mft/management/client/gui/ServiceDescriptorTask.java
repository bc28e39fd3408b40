/*
 * Long-running task that applies a ServiceDescriptor. The constructor looks up a localized title
 * through a StringResource named by a static string. It passes that title and a new
 * ServiceDescriptorOperation to ManagementLongTask. startAndAssertSuccess runs the task and then
 * checks its outcome.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceDescriptorOperation;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceDescriptorTask extends ManagementLongTask
{
    public ServiceDescriptorTask(EventContext eventContext, ServiceDescriptor serviceDescriptor)
    {
        // The title text is resolved once, when the task is built, from the context given.
        super(eventContext, (new StringResource(eventContext, resourceName)).toString(), new ServiceDescriptorOperation(eventContext, serviceDescriptor));
    }

    public void startAndAssertSuccess()
        throws Throwable
    {
        start();
        // assertSuccess is called only after start returns. A Throwable from either call
        // propagates to the caller.
        assertSuccess();
    }

    private static char[] xorBytes(String encryptedString) {
        char[] chars = encryptedString.toCharArray();

        // Only a one-character input is XORed with 53; other lengths pass through unchanged.
        if (chars.length == 1) {

            chars[0] = (char)(chars[0] ^ (char)53);
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static String xorToString(char[] encryptedString) {
        StringBuffer builder = new StringBuffer();

        int xorHex;
        char[] chars = encryptedString;
        int length = encryptedString.length;

        for (int i = 0; i < length; i++) {
            char currentChar = chars[i];

            // Example: index 8 gives 8 % 5 == 3, so that character is XORed with 97.
            switch (i % 5) {
                case 0:
                    xorHex = 41;
                    break;
                case 1:
                    xorHex = 62;
                    break;
                case 2:
                    xorHex = 39;
                    break;
                case 3:
                    xorHex = 97;
                    break;
                default:
                    xorHex = 53;
            }
            currentChar = (char)(currentChar ^ (char)xorHex);

            builder.append(currentChar);
        }

        return builder.toString().intern();
    }

    /**
     * Computed once when the class loads and shared by every task the constructor builds.
     */
    private static final String resourceName = xorToString(xorBytes(""));
}
