/*
 * Adds no members to ServiceDescriptor and serves only as a type.
 */
package com.elrorio.inet.mft.management.descriptors;

public interface LogServiceDescriptor extends ServiceDescriptor {
}
