/*
 * Marks a service descriptor as one for authentication and declares no members.
 */
package com.elrorio.inet.mft.management.descriptors;

public interface AuthenticationServiceDescriptor extends ServiceDescriptor {
}
