/*
 * Reads and writes a private key with its certificate chain in a keystore file. Two passwords
 * apply: password protects the file and keyPassword protects the entry, and both default to empty.
 * getKeyPair loads the store, picks an alias and reads the private key. It also saves the entry's
 * chain in the certificateChain field and builds the public half from the first certificate of
 * that chain. setKeyPair needs the alias and certificateChain to be set beforehand, either by an
 * earlier getKeyPair or by setCertificateChain. It writes a fresh store holding a single key
 * entry.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class JCEKeyPairFile implements KeyPairImporter, KeyPairExporter {
    public JCEKeyPairFile(
            final String type,
            final String provider,
            final File file,
            final String alias) {
        this.setType(type);
        this.setProvider(provider);
        this.setFile(file);
        this.setPassword(new char[0]);
        this.setAlias(alias);
        // Set last so that every char[] field is non-null once the constructor finishes.
        this.setKeyPassword(new char[0]);
    }

    public JCEKeyPairFile(final String type, final File file, final String alias) {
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
        this.alias = alias;
    }

    public synchronized char[] getKeyPassword() {
        return this.keyPassword;
    }

    public synchronized void setKeyPassword(final char[] keyPassword) {
        Assert.notNull(keyPassword);
        this.keyPassword = keyPassword;
    }

    /**
     * Null until getKeyPair or setCertificateChain has run; the stored array is returned as is.
     */
    public synchronized Certificate[] getCertificateChain() {
        return this.certificateChain;
    }

    public synchronized void setCertificateChain(final Certificate[] certificateChain) {
        this.certificateChain = certificateChain;
    }

    public synchronized KeyPairRecord getKeyPair() throws IOException {
        int flowState = KeyPairRecord.flowState;
        final KeyPairRecord record;
        try {
            final KeyStore keyStore = KeyStoreTools.load(this.file.getAbsolutePath(), this.password, this.type, this.provider);
            // May return null when no alias is configured and the store has no key entry.
            final String alias = this.getAlias(keyStore);
            // A non-private key, such as a secret key, fails this cast with ClassCastException,
            // which the catch wraps as IOException.
            final PrivateKey privateKey = (PrivateKey)keyStore.getKey(alias, this.keyPassword);
            // Overwrites any chain set earlier, so a later setKeyPair writes the chain read here.
            this.certificateChain = keyStore.getCertificateChain(alias);
            // If the chain is null, indexing it throws NullPointerException, which becomes an
            // IOException. The public key always comes from the chain's first certificate.
            record = new KeyPairRecord(new KeyPair(this.certificateChain[0].getPublicKey(), privateKey));
        } catch (final Exception ex) {
            throw new IOException(ex.getMessage());
        }
        if (Event.flowFlag) {
            flowState++;
            KeyPairRecord.flowState = flowState;
        }
        return record;
    }

    public synchronized void setKeyPair(final KeyPairRecord keyPairRecord) throws IOException {
        // The alias is checked before the chain, so a call missing both reports the alias error.
        if (this.alias == null) {
            throw new IOException(JCEKeyPairFile.strings[0]);
        }
        if (this.certificateChain == null) {
            throw new IOException(JCEKeyPairFile.strings[1]);
        }
        // Outside the try, so exceptions from createNew are not rewrapped.
        final KeyStore createNew = KeyStoreTools.createNew(this.type, this.provider);
        try {
            // Only the private key from the record is stored; the public key is recovered from the
            // chain when the file is read.
            createNew.setKeyEntry(this.alias, keyPairRecord.getPrivate(), this.keyPassword, this.certificateChain);
            KeyStoreTools.store(createNew, this.file.getAbsolutePath(), this.password);
        } catch (final Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Same rule as JCECertificateChainFile: a valid configured alias wins, otherwise the first
     * key-entry alias is used, or null if none exists.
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

    private static char[] prepare(String s) {
        final char[] toCharArray = s.toCharArray();
        if (toCharArray.length == 1) {
            final int n = 0;
            toCharArray[n] ^= '\b';
        }
        return toCharArray;
    }

    private static String decode(char[] value) {
        for (int i = 0, length = value.length; length > i; ++i) {
            value[i] ^= (char)(int)((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? '\b' : '6') : '\u007f') : '_') : 'f');
        }
        return new String(value).intern();
    }

    private String type;
    private String provider;
    private File file;
    private char[] password;
    private String alias;
    private char[] keyPassword;
    private Certificate[] certificateChain;

    private static final String[] strings = {decode(prepare("")),
            decode(prepare(""))};
}
