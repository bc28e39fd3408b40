package com.elrorio.inet.mft.management.client.gui.keystore;

import java.security.KeyPair;
import java.security.cert.Certificate;

/**
 * Makes the certificate for a newly generated key pair.
 */
public interface CertificateFactory2 {

    /**
     * Any failure reaches the caller as a plain Exception, and no certificate comes back then.
     */
    Certificate generateCertificate(KeyPair keyPair) throws Exception;
}
