package com.elrorio.inet.ftps;

import javax.net.ssl.SSLSession;

/**
 * Decides whether the certificate an FTPS server presents is accepted. Until it is authorized,
 * the client hands it the SSL session to verify.
 */
public interface FtpsCertificateVerifier {

    /**
     * A true answer means the client skips verify for the session.
     */
    boolean authorized();

    void verify(SSLSession session);
}
