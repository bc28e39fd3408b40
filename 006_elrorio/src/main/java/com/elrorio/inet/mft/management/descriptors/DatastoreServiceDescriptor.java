/*
 * Marks a service descriptor as one that describes a datastore, and adds no members.
 */
package com.elrorio.inet.mft.management.descriptors;

public interface DatastoreServiceDescriptor extends ServiceDescriptor {
}
