package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

/**
 * The admin client's list of the domains it shows (the main frame).
 */
public interface ClientContext {

    DomainConnection[] getDomains();

    /**
     * Domains are looked up by name when removed or checked.
     */
    DomainConnection addDomain(DomainDescriptor domain) throws Throwable;

    void removeDomain(String name);

    boolean hasDomain(String name);
}
