/*
 * Task runner that carries out a ServiceDescriptorTask for one descriptor under a localised title.
 * The title is read from a StringResource using a key decoded once at class load. The context,
 * title and task all go to BaseTaskRunner's constructor. execute10 starts the runner and then
 * asserts success, so a failure surfaces as a Throwable thrown to its caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceStartTask3
extends BaseTaskRunner {
    private static final String titleKey = ServiceStartTask3.decodeString(ServiceStartTask3.toXorChars(""));

    public ServiceStartTask3(EventContext evenC, ServiceDescriptor sDescriptor) {
        // The title is turned into a plain String at construction, so each instance keeps the text
        // it found then.
        super(evenC, new StringResource(evenC, titleKey).toString(), new com.elrorio.inet.mft.management.ServiceDescriptorTask(evenC, sDescriptor));
    }

    public void execute10() throws Throwable {
        // The order matters: assertSuccess is reached only after start returns.
        this.start();
        this.assertSuccess();
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // Only a single-character input is changed before decoding.
        if (chars.length == 1) {
            char[] target = chars;
            char c = target[0];
            target[0] = (char)(c ^ 64);
        }
        return chars;
    }

    // Reverses the per-position XOR applied to the stored string.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        // For example, index 6 gives 6 % 5 = 1 and is XORed with 33.
        for (int index = 0; length > index; ++index) {
            int character;
            char[] target = chars;
            char c = chars[index];
            int position = index;
            switch (index % 5) {
                case 0: {
                    character = 11;
                    break;
                }
                case 1: {
                    character = 33;
                    break;
                }
                case 2: {
                    character = 122;
                    break;
                }
                case 3: {
                    character = 107;
                    break;
                }
                default: {
                    character = 64;
                }
            }
            target[position] = (char)(c ^ character);
        }
        return new String(chars).intern();
    }
}
