/*
 * Accepts a certificate chain for output; write failures surface as IOException.
 */
package com.elrorio.util.keystore;

import java.io.IOException;
import java.security.cert.Certificate;

public interface CertificateChainExporter {
    void setCertificateChain(Certificate[] certificateChain) throws IOException;
}
