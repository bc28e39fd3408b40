/*
 * Converts a DBAuthenticationServiceDescriptor between its stored and in-memory forms: encode sets
 * the crypter's encrypt result as the password and decode sets its decrypt result, each on a new
 * descriptor built from the given one.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/** Stores the password of a DBAuthenticationServiceDescriptor enciphered with DomainStore's crypter. */
class ServiceCredentialEncryptor implements DescriptorTransformer {

    public ServiceDescriptor encode(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for any other descriptor type, before the crypter is
        // used.
        DBAuthenticationServiceDescriptor copy = new DBAuthenticationServiceDescriptor((DBAuthenticationServiceDescriptor) descriptor);
        copy.setPassword(DomainStore.getCrypter().encrypt(copy.getPassword()));
        return copy;
    }

    public ServiceDescriptor decode(ServiceDescriptor descriptor) {
        DBAuthenticationServiceDescriptor copy = new DBAuthenticationServiceDescriptor((DBAuthenticationServiceDescriptor) descriptor);
        copy.setPassword(DomainStore.getCrypter().decrypt(copy.getPassword()));
        return copy;
    }
}
