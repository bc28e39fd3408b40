/*
 * Moves a single certificate between a CertificateRecord and a keystore file. On reading, it uses
 * the configured alias if that is a valid string, otherwise the first alias whose certificate is
 * non-null. The certificate is wrapped in a CertificateRecord stamped with the current time. On
 * writing, it builds a fresh keystore through KeyStoreTools.createNew and adds one certificate
 * entry under the alias. It then stores the keystore to the file, so the written store holds only
 * that entry. An alias is required for writing but optional for reading.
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

public class JCECertificateFile implements CertificateImporter, CertificateExporter {
    public JCECertificateFile(
            final String type,
            final String provider,
            final File file,
            final String alias) {
        this.setType(type);
        this.setProvider(provider);
        this.setFile(file);
        this.setPassword(new char[0]);
        this.setAlias(alias);
    }

    public JCECertificateFile(final String type, final File file, final String alias) {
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

    public synchronized CertificateRecord getCertificate() throws IOException {
        try {
            final Certificate certificate =
                    this.getCertificate(KeyStoreTools.load(this.file.getAbsolutePath(), this.password, this.type, this.provider));
            // A missing certificate raises an IOException here; the catch below rewraps it and
            // keeps the same message.
            if (certificate == null) {
                throw new IOException(JCECertificateFile.strings[1]);
            }
            return new CertificateRecord(certificate);
        } catch (final Exception ex) {
            // Only the message survives; the original exception and its stack trace are not
            // chained.
            throw new IOException(ex.getMessage());
        }
    }

    public synchronized void setCertificate(final CertificateRecord certificateRecord) throws IOException {
        // Called before the alias check and outside the try, so anything it throws is not
        // rewrapped.
        final KeyStore createNew = KeyStoreTools.createNew(this.type, this.provider);
        // Only null is rejected here, so an empty alias reaches setCertificateEntry, whereas
        // reading treats an empty alias as unset.
        if (this.alias == null) {
            throw new IOException(JCECertificateFile.strings[0]);
        }
        try {
            createNew.setCertificateEntry(this.alias, certificateRecord.getCertificate());
            KeyStoreTools.store(createNew, this.file.getAbsolutePath(), this.password);
        } catch (final Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    private Certificate getCertificate(final KeyStore keyStore) throws KeyStoreException {
        int flowState = KeyPairRecord.flowState;
        // With an explicit alias, the result can be null if that alias is absent, which
        // getCertificate turns into an IOException.
        if (StringTools.isValidString(this.alias)) {
            return keyStore.getCertificate(this.alias);
        }
        final Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            // For a key entry, KeyStore.getCertificate yields the first certificate of its chain,
            // so key entries also qualify.
            final Certificate certificate = keyStore.getCertificate(aliases.nextElement());
            if (certificate != null) {
                return certificate;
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
            toCharArray[n] ^= '\u0018';
        }
        return toCharArray;
    }

    private static String decode(char[] value) {
        for (int i = 0, length = value.length; length > i; ++i) {
            value[i] ^= (char)(int)((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? '\u0018' : '\u001c') : '\f') : '?') : 'z');
        }
        return new String(value).intern();
    }

    private String type;
    private String provider;
    private File file;
    private char[] password;
    private String alias;

    private static final String[] strings = {decode(prepare("")),
            decode(prepare(""))};
}
