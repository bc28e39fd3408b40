/*
 * Runs a service descriptor task for one subsystem as a managed long-running GUI task with a
 * localised title. The constructor looks up a title key, decoded once at class initialisation, as
 * a string resource in the event context, and builds the task from the same context, the subsystem
 * name and the descriptor. run starts the task and then checks its outcome.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.ServiceDescriptorTask;
import com.elrorio.inet.mft.management.client.gui.ManagedLongTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class ServiceTaskDialog extends ManagedLongTask {
    private static final String dialogTitleKey = decodeString(toXorChars(""));

    public ServiceTaskDialog(EventContext eventContext,
            String subsystemName, ServiceDescriptor descriptor) {
        // The resource is turned into text immediately, so the title is fixed when the dialog is
        // created.
        super(
                eventContext,
                new StringResource(eventContext,
                        dialogTitleKey)
                        .toString(),
                new ServiceDescriptorTask(
                        eventContext,
                        subsystemName,
                        descriptor));
    }

    public void run() throws Throwable {
        start();
        // The outcome is checked only after start returns; because run declares Throwable,
        // whatever start or assertSuccess raises reaches the caller unchanged.
        assertSuccess();
    }
    private static char[] toXorChars(String encoded) {
        char[] arr = encoded.toCharArray();
        // Only a one-character input gets this extra XOR, applied before decodeString XORs every
        // character with its key.
        if (arr.length == 1)
            arr[0] ^= 31;
        return arr;
    }
    // XOR-decodes an embedded string with a five-character key
    private static String decodeString(char[] cipher) {
        char[] key = cipher;
        for (int i = 0, len = key.length; i < len; i++)
            key[i] ^= "A~~\025\037".charAt(i % 5);
        // The array is changed in place, and interning makes equal decoded strings share one
        // instance.
        return new String(key).intern();
    }
}
