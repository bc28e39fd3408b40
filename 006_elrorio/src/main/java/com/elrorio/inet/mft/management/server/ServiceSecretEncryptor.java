/*
 * Converts a LDAPAuthenticationServiceDescriptor for storage and back: encode sets the crypter's
 * encrypt result as the password of a new descriptor built from the argument, and decode sets the
 * decrypt result.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/** Stores the password of a LDAPAuthenticationServiceDescriptor enciphered with DomainStore's crypter. */
class ServiceSecretEncryptor implements DescriptorTransformer {

    public ServiceDescriptor encode(ServiceDescriptor descriptor) {
        LDAPAuthenticationServiceDescriptor copy = new LDAPAuthenticationServiceDescriptor((LDAPAuthenticationServiceDescriptor) descriptor);
        copy.setPassword(DomainStore.getCrypter().encrypt(copy.getPassword()));
        return copy;
    }

    public ServiceDescriptor decode(ServiceDescriptor descriptor) {
        // The crypter is fetched from DomainStore on each call rather than held here.
        LDAPAuthenticationServiceDescriptor copy = new LDAPAuthenticationServiceDescriptor((LDAPAuthenticationServiceDescriptor) descriptor);
        copy.setPassword(DomainStore.getCrypter().decrypt(copy.getPassword()));
        return copy;
    }
}
