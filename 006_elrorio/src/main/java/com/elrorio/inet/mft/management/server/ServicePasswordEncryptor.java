/*
 * Converts a DBStoreServiceDescriptor for storage and back, working on a new descriptor built from
 * the argument so setPassword is applied to that new object.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/** Stores the password of a DBStoreServiceDescriptor enciphered with DomainStore's crypter. */
class ServicePasswordEncryptor implements DescriptorTransformer {

    public ServiceDescriptor encode(ServiceDescriptor descriptor) {
        DBStoreServiceDescriptor copy = new DBStoreServiceDescriptor((DBStoreServiceDescriptor) descriptor);
        // Cast, copy and encrypt run in this order; a descriptor of another class fails at the
        // cast before the crypter is used.
        copy.setPassword(DomainStore.getCrypter().encrypt(copy.getPassword()));
        return copy;
    }

    public ServiceDescriptor decode(ServiceDescriptor descriptor) {
        DBStoreServiceDescriptor copy = new DBStoreServiceDescriptor((DBStoreServiceDescriptor) descriptor);
        copy.setPassword(DomainStore.getCrypter().decrypt(copy.getPassword()));
        return copy;
    }
}
