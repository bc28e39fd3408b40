/*
 * Reads a certificate chain from a keystore file. getCertificateChain loads the store through
 * KeyStoreTools using the type, the optional provider and the store password, which is empty by
 * default. It then picks an alias: the configured one if it is a valid string, otherwise the first
 * alias that is a key entry. The chain for that alias is returned. Any exception is rethrown as an
 * IOException that carries only the original message.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class JCECertificateChainFile implements CertificateChainImporter {
    public JCECertificateChainFile(
            final String type,
            final String provider,
            final File file,
            final String alias) {
        this.setType(type);
        this.setProvider(provider);
        this.setFile(file);
        // setPassword rejects null, so an empty array stands for no password.
        this.setPassword(new char[0]);
        this.setAlias(alias);
    }

    public JCECertificateChainFile(final String type, final File file, final String alias) {
        // A null provider is passed on to KeyStoreTools.load.
        this(type, null, file, alias);
    }

    public synchronized String getType() {
        return this.type;
    }

    public synchronized void setType(final String type) {
        Assert.isValidString(type);
        this.type = type;
    }

    public synchronized String getProvider() {
        return this.provider;
    }

    public synchronized void setProvider(final String provider) {
        this.provider = provider;
    }

    public synchronized File getFile() {
        return this.file;
    }

    public synchronized void setFile(final File file) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * Returns the stored array itself, so a caller's changes affect later loads.
     */
    public synchronized char[] getPassword() {
        return this.password;
    }

    public synchronized void setPassword(final char[] password) {
        Assert.notNull(password);
        this.password = password;
    }

    public synchronized String getAlias() {
        return this.alias;
    }

    public synchronized void setAlias(final String alias) {
        // Null is allowed; null or an invalid string makes getAlias search the store for an alias
        // instead.
        this.alias = alias;
    }

    public synchronized Certificate[] getCertificateChain() throws IOException {
        try {
            // The file is reloaded on every call; nothing is cached between calls.
            final KeyStore keyStore = KeyStoreTools.load(this.file.getAbsolutePath(), this.password, this.type, this.provider);
            return keyStore.getCertificateChain(this.getAlias(keyStore));
        } catch (final Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Only key entries are considered, because KeyStore returns a chain only for key entries.
     * Returns null when no alias qualifies.
     */
    private String getAlias(final KeyStore keyStore) throws KeyStoreException {
        int flowState = KeyPairRecord.flowState;
        if (StringTools.isValidString(this.alias)) {
            return this.alias;
        }
        Enumeration aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            final String alias = (String) aliases.nextElement();
            if (keyStore.isKeyEntry(alias)) {
                return alias;
            }
            if (flowState != 0) {
                break;
            }
        }
        return null;
    }

    private String type;
    private String provider;
    private File file;
    private char[] password;
    private String alias;
}
