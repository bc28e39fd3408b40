/*
 * Pairs a service descriptor with the managed service it describes. Both are required to be
 * non-null and neither can be replaced later. start and stop delegate directly to the service, and
 * toString joins the descriptor and the service with two strings decoded at class initialisation.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ManagedService;
import com.elrorio.inet.mft.ManagedServiceException;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class ServiceHolder {
    private ServiceDescriptor descriptor;
    private ManagedService service;
    /**
     * Public and shared by all instances; the constructor increments it only while Event.flag is
     * set.
     */
    public static int instanceCount;
    private static final String[] encodedStrings = { decodeString(decodeChars("")),
        decodeString(decodeChars("")) };

    public ServiceHolder(ServiceDescriptor descriptor, ManagedService service) {
        // The count is read before the asserts, so a construction that fails an assert never
        // writes it back.
        int count = ServiceHolder.instanceCount;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(service);
        this.service = service;

         if (Event.flag) {
             count++;
             ServiceHolder.instanceCount = count;
         }
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public ManagedService getService() {
        return service;
    }

    public void start() throws ManagedServiceException {
        // A ManagedServiceException from the service passes straight to the caller; the holder
        // adds no handling of its own.
        service.start();
    }

    public void stop() {
        service.stop();
    }

    public String toString() {
        String temp = (encodedStrings[1])
                + descriptor + encodedStrings[0] + service + "";

         if (ServiceHolder.instanceCount != 0) {
             Event.flag = !Event.flag;
         }

        return temp;
    }
    private static char[] decodeChars(String encoded) {
        // Only a one-character input gets this extra XOR, applied before decodeString XORs every
        // character with its key.
        char[] arr = encoded.toCharArray();
        if (arr.length == 1)
            arr[0] ^= 35;
        return arr;
    }
    // XOR-decodes an embedded string with a five-character key
    private static String decodeString(char[] cipher) {
        char[] key = cipher;
        for (int i = 0, len = key.length; i < len; i++)
            key[i] ^= "VVh\031#".charAt(i % 5);
        // The array is changed in place, and interning makes equal decoded strings share one
        // instance.
        return new String(key).intern();
    }
}
