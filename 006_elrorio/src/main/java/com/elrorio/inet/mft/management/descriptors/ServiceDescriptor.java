package com.elrorio.inet.mft.management.descriptors;

/**
 * Marks the settings of a service a domain may run (transport, datastore, authentication, log, limit services).
 */
public interface ServiceDescriptor {
}
