/*
 * Adapts a domain's FtpConfiguration, reply locales and a key alias to the TlsConfig interface:
 * most getters read one configuration value, and the key material is looked up in the domain on
 * each call through a KeyPairRequest for the alias.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ftp.TlsConfig;
import com.elrorio.inet.mft.common.KeyPairRequest;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.util.event.HandleException;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Locale;

/**
 * The settings an FTP/FTPS command handler is built with: a domain's FTP configuration, the reply languages
 * and the alias of the domain key the FTPS handlers use.
 */
class TransportSettings implements TlsConfig {

    private final MftDomain domain;
    private final Locale[] locales;
    private final FtpConfiguration configuration;
    private final String keyAlias;

    TransportSettings(MftDomain domain, Locale[] locales, FtpConfiguration configuration, String keyAlias) {
        this.domain = domain;
        this.locales = locales;
        this.configuration = configuration;
        this.keyAlias = keyAlias;
    }

    public String getWelcomeMessage() {
        return configuration.getWelcomeMessage();
    }

    public Locale[] getLocales() {
        return locales;
    }

    public long getTimeout() {
        return configuration.getCommandConnectionTimeout();
    }

    public boolean isAllowLocalConnections() {
        // The flag is inverted: a true block-PASV-attack setting gives false here, and
        // isAllowRemoteConnections does the same with the bounce setting.
        return !configuration.getBlockPasvAttack();
    }

    public boolean isAllowRemoteConnections() {
        return !configuration.getBlockBounceAttack();
    }

    /** The domain key of the alias; null when the domain has none. */
    public PrivateKey getPrivateKey() {
        KeyPairRequest key = resolveKey();
        return key == null ? null : key.getPrivateKey();
    }

    public Certificate[] getCertificates() {
        KeyPairRequest key = resolveKey();
        // Resolves the key again, separately from getPrivateKey, since nothing is cached.
        return key == null ? null : key.getCertificates();
    }

    private KeyPairRequest resolveKey() {
        try {
            return new KeyPairRequest(domain, keyAlias).resolve();
        } catch (HandleException e) {
            return null;
        }
    }

    public boolean isShutdownSslOnClose() {
        return configuration.getShutdownSsl();
    }

    public boolean isShutdownSslOnConnect() {
        // On connect reads getShutdownDataSsl, while isShutdownSslOnClose reads getShutdownSsl.
        return configuration.getShutdownDataSsl();
    }

    public boolean isNeedClientAuth() {
        return configuration.getCommandNeedClientAuth();
    }

    /**
     * Need maps to the command-connection setting and require to the data-connection one.
     */
    public boolean isRequireClientAuth() {
        return configuration.getDataNeedClientAuth();
    }

    public String[] getEnabledCipherSuites() {
        return configuration.getCipherSuites();
    }
}
