/*
 * Receives a CertificateRecord to persist; JCECertificateFile writes it into a keystore file.
 */
package com.elrorio.util.keystore;

import java.io.IOException;

public interface CertificateExporter {
    void setCertificate(CertificateRecord certificate) throws IOException;
}
