package com.elrorio.inet.mft.common;

import com.elrorio.ConfigurationValues;

/** The services a domain's actions use; the security services hold the PGP key store. */
public class DomainServices {

    private final MftDomain domain;

    public DomainServices(MftDomain domain) {
        this.domain = domain;
    }

    /**
     * Returns this same object, so the security and general services are one.
     */
    public DomainServices getSecurityServices() {
        return this;
    }

    /** The key store's PGP key rings (PgpKeysRequest, answered by KeystoreService). */
    public ConfigurationValues getPgpKeyStore() {
        // Fires a new request on each call, and gets empty key rings when no key store answers.
        return new PgpKeysRequest(domain).fire().getPgpKeys();
    }
}
