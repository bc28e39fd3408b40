/*
 * Turns stored settings into an SSLContext for an FTPS client. The setters only record values, and
 * nothing is built until getContext. getContext turns the optional client key store into key
 * managers and the optional trusted-certificate store into trust managers. It then initializes a
 * context for the chosen protocol. A store left null gives null managers, so that side falls back
 * to the platform default. Stores given by path are loaded with the store type and keystore
 * provider set at that moment, so set those first.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds the SSL context of an FTPS client from its client keys (sent when the server asks for a
 * certificate) and the server certificates it trusts; without them the platform defaults apply.
 */
class ContextFactory {

    private KeyStore keys;
    private char[] keyPassword;
    private KeyStore certificates;
    /**
     * Used by load for stores given by path; it starts as KeyStore.getDefaultType().
     */
    private String storeType = KeyStore.getDefaultType();
    private String keystoreProvider;
    private String protocolProvider;
    private String algorithmProvider;
    /**
     * Applies only to the KeyManagerFactory; the trust side always uses
     * TrustManagerFactory.getDefaultAlgorithm().
     */
    private String algorithm = KeyManagerFactory.getDefaultAlgorithm();
    private String protocol = "TLS";

    /**
     * Kept as a char array because KeyManagerFactory.init takes one; a null password stays null.
     */
    void setKeys(KeyStore keys, String password) {
        this.keys = keys;
        this.keyPassword = password == null ? null : password.toCharArray();
    }

    /**
     * The same password both opens the file and unlocks the private keys inside it.
     */
    void setKeys(String location, String password) throws FtpException {
        setKeys(load(location, password), password);
    }

    void setCertificates(KeyStore certificates) {
        this.certificates = certificates;
    }

    void setCertificates(String location, String password) throws FtpException {
        setCertificates(load(location, password));
    }

    void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    void setKeystoreProvider(String provider) {
        this.keystoreProvider = provider;
    }

    String getKeystoreProvider() {
        return keystoreProvider;
    }

    void setProtocolProvider(String provider) {
        this.protocolProvider = provider;
    }

    String getProtocolProvider() {
        return protocolProvider;
    }

    void setAlgorithmProvider(String provider) {
        this.algorithmProvider = provider;
    }

    String getAlgorithmProvider() {
        return algorithmProvider;
    }

    void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    String getAlgorithm() {
        return algorithm;
    }

    void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    String getProtocol() {
        return protocol;
    }

    SSLContext getContext() throws FtpException {
        try {
            KeyManager[] keyManagers = null;
            if (keys != null) {
                // A null algorithmProvider means the platform's provider search; when one is set,
                // the key factory and the trust factory both use it.
                KeyManagerFactory factory = algorithmProvider == null ? KeyManagerFactory.getInstance(algorithm)
                        : KeyManagerFactory.getInstance(algorithm, algorithmProvider);
                factory.init(keys, keyPassword);
                keyManagers = factory.getKeyManagers();
            }
            TrustManager[] trustManagers = null;
            if (certificates != null) {
                String trustAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory factory = algorithmProvider == null ? TrustManagerFactory.getInstance(trustAlgorithm)
                        : TrustManagerFactory.getInstance(trustAlgorithm, algorithmProvider);
                factory.init(certificates);
                trustManagers = factory.getTrustManagers();
            }
            SSLContext context = protocolProvider == null ? SSLContext.getInstance(protocol)
                    : SSLContext.getInstance(protocol, protocolProvider);
            // A null SecureRandom makes the context use the default source of randomness.
            context.init(keyManagers, trustManagers, null);
            return context;
        } catch (Exception e) {
            // Checked failures such as an unknown algorithm, provider or protocol, and runtime
            // ones, all become FtpException with the cause kept.
            throw new FtpException(e.getMessage(), e);
        }
    }

    private KeyStore load(String location, String password) throws FtpException {
        // Try-with-resources closes the file even when getInstance or load throws.
        try (InputStream in = new FileInputStream(location)) {
            KeyStore store = keystoreProvider == null ? KeyStore.getInstance(storeType)
                    : KeyStore.getInstance(storeType, keystoreProvider);
            // With a null password the store is still read, but its integrity check is skipped.
            store.load(in, password == null ? null : password.toCharArray());
            return store;
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }
}
