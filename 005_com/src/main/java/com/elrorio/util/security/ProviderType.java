package com.elrorio.util.security;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The crypto providers the library can use: the regular one (Bouncy Castle, as the applications
 * register it) and a FIPS one, of which this installation has none.
 */
enum ProviderType {

    REGULAR(new BouncyCastleProvider()),
    /**
     * No FIPS provider in this installation, so its provider is null.
     */
    FIPS(null);

    final Provider provider;

    ProviderType(Provider provider) {
        this.provider = provider;
    }
}
