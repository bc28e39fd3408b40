package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * <p>
 * A public key is a class which can remember an X509 public key.
 * </p>
 */
public class X509PublicKeyFile
        implements PublicKeyImporter, PublicKeyExporter {
    private String provider;
    protected File file;
    private static final String[] strings = new String[]{
            decryptString(toKeyChars("")),
            decryptString(toKeyChars("")),
            decryptString(toKeyChars(""))
    };

    /**
     * <p>
     * Constructs a public key file.
     * </p>
     *
     * @param provider the JCE security provider to use.
     * @param file     a <code>File</code> to store keys in.
     */
    public X509PublicKeyFile(final String provider, final File file) {
        setProvider(provider);
        setFile(file);
    }

    /**
     * <p>
     * Constructs a public key file.
     * </p>
     *
     * @param file a <code>File</code> to store keys in.
     */
    public X509PublicKeyFile(final File file) {
        this(null, file);
    }

    /**
     * <p>
     * Returns the JCE security provider used by this object.
     * </p>
     *
     * @return a security provider name.
     */
    public String getProvider() {
        return provider;
    }

    /**
     * <p>
     * Sets the JCE security provider used by this object.
     * </p>
     *
     * @param provider a security provider name.
     */
    public void setProvider(final String provider) {
        this.provider = provider;
    }

    /**
     * <p>
     * Retrieves the file object named by this public key.
     * </p>
     *
     * @return a <code>File</code> object associated with this public key.
     */
    public synchronized File getFile() {
        return file;
    }

    /**
     * <p>
     * Sets the <code>File</code> the public key is stored in.
     * </p>
     *
     * @param file the <code>File</code> associated with this public key file.
     */
    public synchronized void setFile(final File file) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * <p>
     * Retrieves the first public key in this file.
     * </p>
     *
     * @return a <code>PublicKeyRecord</code> object associated with this store.
     * @throws IOException when a problem occurs accessing this file.
     */
    @Override
    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        final byte[] data = new byte[(int) file.length()];
        final FileInputStream in = new FileInputStream(file);

        try {
            IOTools.read(data, in);

            final PublicKey key = restoreKey(data);

            if (key == null) {
                throw new IOException(strings[2]);
            }

            return new PublicKeyRecord(key);
        } finally {
            IOTools.close(in);
        }
    }

    /**
     * <p>
     * Sets the public key file data.
     * </p>
     *
     * @param publicKey an <code>PublicKeyRecord</code> object to store.
     * @throws IOException when a problem occurs accessing this file.
     */
    @Override
    public synchronized void setPublicKey(final PublicKeyRecord publicKey)
            throws IOException {
        final FileOutputStream out = new FileOutputStream(file);

        try {
            out.write(publicKey.getKey().getEncoded());
        } finally {
            IOTools.close(out);
        }
    }

    private PublicKey restoreKey(final byte[] data) throws IOException {
        try {
            final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(data);
            PublicKey key = generateKey(keySpec, strings[0]);

            if (key == null) {
                key = generateKey(keySpec, strings[1]);
            }

            return key;
        } catch (final Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    private PublicKey generateKey(final KeySpec keySpec, final String algorithm) {
        try {
            final KeyFactory kf = StringTools.isValidString(provider)
                    ? KeyFactory.getInstance(algorithm, provider)
                    : KeyFactory.getInstance(algorithm);
            return kf.generatePublic(keySpec);
        } catch (final Exception e) {
            return null;
        }
    }

    private static char[] toKeyChars(final String x) {
        final char[] xprime = x.toCharArray();

        if (xprime.length == 1) {
            xprime[0] ^= 'm';
        }

        return xprime;
    }

    private static String decryptString(final char[] x) {
        for (int i = 0; i < x.length; i++) {
            if ((i % 5) == 0) {
                x[i] ^= 'A';
            } else if ((i % 5) == 1) {
                x[i] ^= '\"';
            } else if ((i % 5) == 2) {
                x[i] ^= '*';
            } else if ((i % 5) == 3) {
                x[i] ^= 'I';
            } else {
                x[i] ^= 'm';
            }
        }

        return (new String(x)).intern();
    }
}
