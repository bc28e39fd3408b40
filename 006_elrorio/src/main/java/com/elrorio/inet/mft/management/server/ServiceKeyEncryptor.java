/*
 * Converts a DBLogServiceDescriptor for storage and back: encode and decode each build a new
 * descriptor from the argument and set its password to the crypter's encrypt or decrypt result.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/** Stores the password of a DBLogServiceDescriptor enciphered with DomainStore's crypter. */
class ServiceKeyEncryptor implements DescriptorTransformer {

    public ServiceDescriptor encode(ServiceDescriptor descriptor) {
        DBLogServiceDescriptor copy = new DBLogServiceDescriptor((DBLogServiceDescriptor) descriptor);
        copy.setPassword(DomainStore.getCrypter().encrypt(copy.getPassword()));
        return copy;
    }

    public ServiceDescriptor decode(ServiceDescriptor descriptor) {
        DBLogServiceDescriptor copy = new DBLogServiceDescriptor((DBLogServiceDescriptor) descriptor);
        // decode reverses encode only as far as the crypter's decrypt undoes its encrypt.
        copy.setPassword(DomainStore.getCrypter().decrypt(copy.getPassword()));
        return copy;
    }
}
