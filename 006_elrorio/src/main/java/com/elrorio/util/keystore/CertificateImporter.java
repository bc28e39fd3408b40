/*
 * Produces a CertificateRecord; JCECertificateFile builds one from a keystore file.
 */
package com.elrorio.util.keystore;

import java.io.IOException;

public interface CertificateImporter {
    CertificateRecord getCertificate() throws IOException;
}
