/*
 * Supplies a certificate chain; JCECertificateChainFile implements it by reading a keystore file.
 */
package com.elrorio.util.keystore;

import java.io.IOException;
import java.security.cert.Certificate;

public interface CertificateChainImporter {
    Certificate[] getCertificateChain() throws IOException;
}
