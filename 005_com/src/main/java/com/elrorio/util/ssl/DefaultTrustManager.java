/*
 * Passes every certificate check to the first X.509 trust manager of the platform's default
 * TrustManagerFactory, which is initialised with no key store. The lookup runs once, in the
 * constructor. Failures there become IllegalStateException, so a constructed instance always has a
 * delegate.
 */
package com.elrorio.util.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The trust manager used when no trusted certificates are given: the platform's default one
 * (the JRE's trusted certificate authorities).
 */
public class DefaultTrustManager implements X509TrustManager {

    private final X509TrustManager platform;

    public DefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            // The factory can return several managers; only the first X.509 one is kept.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            if (found == null) {
                throw new IllegalStateException("No X.509 trust manager in the platform");
            }
            platform = found;
        } catch (GeneralSecurityException e) {
            // Covers the factory's NoSuchAlgorithmException and KeyStoreException, rethrown
            // unchecked because the constructor declares no checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }
}
