package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/** Turns a service descriptor into its stored form (secrets enciphered) and back (DomainStore's adapters). */
interface DescriptorTransformer {

    /**
     * Each method returns a descriptor. Whether it is the one passed in or a new one is up to the
     * implementation.
     */
    ServiceDescriptor encode(ServiceDescriptor descriptor);

    ServiceDescriptor decode(ServiceDescriptor descriptor);
}
