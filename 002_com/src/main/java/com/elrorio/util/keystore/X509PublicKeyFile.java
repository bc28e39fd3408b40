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
 * A <code>PublicKeyRecord</code> repository which saves the
 * public key in an X.509 compatible file.
 *
 * @see PublicKeyRecord
 */

public class X509PublicKeyFile implements PublicKeyImporter, PublicKeyExporter {

    private String provider;
    protected File file;

    /**
     * Construct the "X.509 public key file" record repository
     * with the specified file and with an optional JCE provider
     *
     * @param provider - the JCE provider
     * @param file     - the X.509 encoded key file used to
     *                 load and save the keys
     * @throws NullPointerException if <code>file</code> == null
     * @see #setFile(File)
     */

    public X509PublicKeyFile(String provider, File file) {
        setProvider(provider);
        setFile(file);
    }

    /**
     * Construct the "X.509 public key file" record repository
     * with the specified file.
     *
     * @param file - the X.509 encoded key file used to
     *             load and save the keys
     * @throws NullPointerException if <code>file</code> == null
     * @see #setFile(File)
     */

    public X509PublicKeyFile(File file) {
        this(null, file);
    }

    /**
     * Obtain the active JCE provider used to process
     * public key records.
     *
     * @return the active JCE provider
     * @see #setProvider(String)
     */

    public String getProvider() {
        return provider;
    }

    /**
     * Change the active JCE provider used to process
     * public key records. The provider is used to obtain
     * the key factory.
     *
     * @param provider - use active JCE provider
     * @see #getProvider()
     */

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Obtain the file used by this record repository.
     *
     * @return the file used by this record repository
     * @see #setFile(File)
     */

    public synchronized File getFile() {
        return file;
    }

    /**
     * Change the file used by this record repository.
     *
     * @param file - the file used by this record repository
     * @throws NullPointerException if <code>file</code> == null
     * @see #getFile()
     */

    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * Load a public key from the file.
     *
     * @return the public key loaded from this record repository
     * @throws IOException if this record repository cannot be read
     * @see #setPublicKey(PublicKeyRecord)
     */

    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        byte[] data = new byte[(int) file.length()];
        FileInputStream input = new FileInputStream(file);
        try {
            IOTools.read(data, input);
            PublicKey key = restoreKey(data);
            if (key != null)
                return new PublicKeyRecord(key);
            throw new IOException(strings[0]);
        } finally {
            IOTools.close(input);
        }
    }

    /**
     * Store a public key in the file.
     *
     * @param secret - the public key to be saved in the file
     * @throws IOException if this record repository cannot be written
     * @see #getPublicKey()
     */

    public synchronized void setPublicKey(PublicKeyRecord secret) throws IOException {
        FileOutputStream output = new FileOutputStream(file);
        try {
            PublicKey key = secret.getKey();
            output.write(key.getEncoded());
        } finally {
            IOTools.close(output);
        }
    }

    private PublicKey restoreKey(byte[] data)
            throws IOException {
        try {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(data);
            PublicKey key = generateKey(spec, strings[1]);
            if (key == null) {
                key = generateKey(spec, strings[2]);
            }
            return key;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    private PublicKey generateKey(KeySpec spec, String algorithm) {
        try {
            KeyFactory fact;
            if (StringTools.isValidString(provider)) {
                fact = KeyFactory.getInstance(algorithm, provider);
            } else {
                fact = KeyFactory.getInstance(algorithm);
            }
            return fact.generatePublic(spec);
        } catch (Exception e) {
            return null;
        }
    }

    // String constants, decoded by XOR at class initialization
    private static final String[] strings= {xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))};
    private static char[] toXorChars(String str) {
        char[] strToXOR = str.toCharArray();
        if (strToXOR.length == 1) {
            strToXOR[0] ^= 0x59;
        }
        return strToXOR;
    }

    private static String xorToString(char[] chars) {
        for(int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= i % 5 == 0? '$': i % 5 == 1? 'N': i % 5 == 2? '\u0010': i % 5 == 3? 'c': 'Y';
        }
        return new String(chars).intern();
    }
}
