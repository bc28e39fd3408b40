/*
 * Runs a ServiceDescriptorTask for one service descriptor against the named source, wrapped in a
 * ManagementLongTask titled by a localized string resource. The single descriptor is placed in a
 * one-element array because the task takes an array. runTask calls start and then assertSuccess,
 * and any Throwable from either call reaches the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceDescriptorTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceTask extends ManagementLongTask
{

    /**
     * This is a resource key, not display text; the constructor resolves it through
     * StringResource.
     */
    private static final String title = decodeString(decodeChars(""));


    public ServiceTask(EventContext context, String sourceName, ServiceDescriptor descriptor)
    {
        super(context, new StringResource(context, title).toString(), new ServiceDescriptorTask(context, sourceName, new ServiceDescriptor[] {descriptor}));
    }


    public void runTask() throws Throwable
    {
        start();
        assertSuccess();
    }

    /**
     * A one-character input gets an extra XOR with 95 before decodeString applies its per-position
     * key.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 95;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] buf = chars;
        for(int i = 0; (length = length)>i; i++) {
            switch(i%5) {
                case 0: buf[i] ^= 27;
                    break;
                case 1: buf[i] ^= 50;
                    break;
                case 2: buf[i] ^= 27;
                    break;
                case 3: buf[i] ^= 73;
                    break;
                case 4: buf[i] ^= 95;
                    break;
            }
        }
        return new String(buf).intern();
    }
}
