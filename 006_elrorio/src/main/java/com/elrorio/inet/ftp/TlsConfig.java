package com.elrorio.inet.ftp;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Settings of an FTPS command handler ({@link TlsSessionHandler}): the server key and the SSL options.
 */
public interface TlsConfig extends ServerConfig {

    /**
     * Server key for TLS. getCertificates holds the certificates sent with it.
     */
    PrivateKey getPrivateKey();

    Certificate[] getCertificates();

    boolean isShutdownSslOnClose();

    boolean isShutdownSslOnConnect();

    boolean isNeedClientAuth();

    boolean isRequireClientAuth();

    String[] getEnabledCipherSuites();
}
