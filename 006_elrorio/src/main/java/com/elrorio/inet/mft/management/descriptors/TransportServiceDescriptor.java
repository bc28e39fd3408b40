/*
 * Marker type that groups the transport descriptors (SFTP and WebDAV) under ServiceDescriptor
 * without adding any members.
 */
package com.elrorio.inet.mft.management.descriptors;

public interface TransportServiceDescriptor extends ServiceDescriptor {
}
