package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * DomainStore's fifth adapter. The descriptor class it is keyed by is a hidden name, and no descriptor
 * besides the four with passwords (and the triggers) holds a secret: the descriptor is stored as it is.
 */
class ServiceAccountEncryptor implements DescriptorTransformer {

    /**
     * encode and decode return the argument itself, not a copy; changes to the result change the
     * caller's descriptor.
     */
    public ServiceDescriptor encode(ServiceDescriptor descriptor) {
        return descriptor;
    }

    public ServiceDescriptor decode(ServiceDescriptor descriptor) {
        return descriptor;
    }
}
