package com.elrorio.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;

public class KeyStoreTools {
    public static final String DEFAULT_TYPE = decrypt(toXorChars(""));
    public static final String JKS_TYPE     = decrypt(toXorChars(""));
    public static final String PKCS_TYPE    = decrypt(toXorChars(""));
    private static final String[] strings = new String[]{decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars(""))};

    /**
     * Convert supplied keystore to a byte array.
     * @param keyStore keystore to convert
     * @param password password used to protect keystore
     * @return array of bytes representing supplied keystore
     */
    public static byte[] toByteArray(KeyStore keyStore, char[] password) {
        Assert.notNull(keyStore);
        Assert.notNull(password);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            keyStore.store(outputStream, password);
            return outputStream.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(strings[0]);
        }
    }

    /**
     * Load keystore from raw bytes
     *
     * @param data raw keystore data
     * @param password file password to check integrity 
     * @return keystore loaded, never null
     * @throws IllegalArgumentException if keystore could not be loaded
     */
    public static KeyStore fromByteArray(byte[] data, char[] password) {
        Assert.notNull(data);
        Assert.notNull(password);

        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        try {
            KeyStore keyStore = KeyStore.getInstance(DEFAULT_TYPE);
            keyStore.load(inputStream, password);
            return keyStore;
        } catch (Exception e) {
            throw new IllegalArgumentException(strings[3]);
        }
    }

    /**
     * Get list of key aliases from specified keystore.
     * @param keyStore keystore to alias array from 
     * @return string array of key aliases from specified keystore.  Will be
     * empty if keystore was not populated or an error occurred
     */
    public static String[] getAliases(KeyStore keyStore) {
        List aliases = new ArrayList();

        try {
            for (Enumeration keys = keyStore.aliases(); keys.hasMoreElements();) {
                aliases.add((String)keys.nextElement());
            }
            return (String[])aliases.toArray(new String[aliases.size()]);
        } catch (Exception e) {
            java.util.logging.Logger.getLogger(strings[2]).log(Level.WARNING, strings[1], e);
            return new String[0];
        }
    }

    /**
     * Load a keystore of default filetype from specified file.
     * @param keyStoreFile filename of keystore to load
     * @param password password to keystore
     * @return keystore loaded from file
     * @throws KeyStoreException if class registered with specified type was
     * not found or KeyStoreSpi class could not be instantiated
     * @throws IOException if file may not be accessed or loaded
     * @throws NoSuchAlgorithmException if algorithm used to verify integrity
     * of keystore cannot be found
     * @throws CertificateException if required certificate providers be found
     */
    public static KeyStore load(String keyStoreFile, char[] password) throws KeyStoreException,
                                                                             IOException,
                                                                             NoSuchAlgorithmException,
                                                                             CertificateException,
                                                                             NoSuchProviderException {

        String type = DEFAULT_TYPE;
        return load(keyStoreFile, password, type);
    }

    /**
     * Load a keystore of specified type from given file.
     * @param keyStoreFile filename of keystore to load
     * @param password password to keystore
     * @param keyStoreType keystore type
     * @return keystore loaded from file
     * @throws KeyStoreException if class registered with specified type was
     * not found or KeyStoreSpi class could not be instantiated
     * @throws IOException if file may not be accessed or loaded
     * @throws NoSuchAlgorithmException if algorithm used to verify integrity
     * of keystore cannot be found
     * @throws CertificateException if required certificate providers be found
     */
    public static KeyStore load(String keyStoreFile,
                                char[] password,
                                String keyStoreType) throws KeyStoreException,
                                                            IOException,
                                                            NoSuchAlgorithmException,
                                                            CertificateException,
                                                            NoSuchProviderException {
        String provider = null;
        return load(keyStoreFile, password, keyStoreType, provider);
    }

    /**
     * Load a keystore of specified type from given file.
     * @param keyStoreFile filename of keystore to load
     * @param password password to keystore
     * @param keyStoreType keystore type
     * @param provider the provider name for the algorithm
     * @return keystore loaded from file
     * @throws KeyStoreException if class registered with specified type was
     * not found or KeyStoreSpi class could not be instantiated
     * @throws IOException if file may not be accessed or loaded
     * @throws NoSuchAlgorithmException if algorithm used to verify integrity
     * of keystore cannot be found
     * @throws CertificateException if required certificate providers be found
     */
    public static KeyStore load(String keyStoreFile,
                                char[] password,
                                String keyStoreType,
                                String provider) throws KeyStoreException,
                                                        IOException,
                                                        NoSuchAlgorithmException,
                                                        CertificateException,
                                                        NoSuchProviderException {

        KeyStore keyStore;
        if (StringTools.isValidString(provider)) {
            keyStore = KeyStore.getInstance(keyStoreType, provider);
        } else {
            keyStore = KeyStore.getInstance(keyStoreType);
        }
        FileInputStream keyStorein = new FileInputStream(keyStoreFile);

        try {
            keyStore.load(keyStorein, password);
        } finally {
            IOTools.close(keyStorein);
        }

        return keyStore;
    }

    /**
     * Write supplied keystore to specified destination file
     * @param keyStore keystore to write
     * @param outputFile filename to write provided keystore to
     * @param password password to keystore
     * @throws KeyStoreException if problem occurred while storing keystore
     * @throws IOException on any input/output error
     * @throws NoSuchAlgorithmException if algorithm used to protect integrity
     * was not found
     * @throws CertificateException if certificates stored in keystore could not
     * be stored
     */
    public static void store(KeyStore keyStore,
                             String outputFile,
                             char[] password) throws KeyStoreException,
                                                      IOException,
                                                      NoSuchAlgorithmException,
                                                      CertificateException {

        FileOutputStream out = new FileOutputStream(outputFile);
        try {
            keyStore.store(out, password);
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * Conveinience method that creates new instance of a keystore of the
     * default type.
     * @return newly allocated KeyStore ready for immediate use
     * @throws RuntimeException when a keystore could not be instantiated
     * @see #DEFAULT_TYPE
     * @see #createNew(String, String)
     */
    public static KeyStore createNew() {
        return createNew(DEFAULT_TYPE, "");
    }

    /**
     * Create and initialise a new keystore from the given type and provider.
     * If the provider is <code>null</code> or empty the default provider
     * will be used.
     * @param type keystore type to create
     * @param providerName that provides the new keystore
     * @return newly allocated KeyStore ready for immediate use
     * @throws RuntimeException when a keystore could not be instantiated
     */
    public static KeyStore createNew(String type, String providerName) {
        try {
            KeyStore keystore;
            if (StringTools.isValidString(providerName)) {
                keystore = KeyStore.getInstance(type, providerName);
            } else {
                keystore = KeyStore.getInstance(type);
            }
            keystore.load(null, new char[0]);
            return keystore;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private KeyStoreTools() {
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        if(chars.length == 1) {
            chars[0] ^= 0x5A;
        }

        return chars;
    }

    private static String decrypt(char[] chars) {
        int i = 0, length = chars.length;
        for(int key; length > i; chars[i] = (char) (chars[i] ^ key), i++) {
            switch(i % 5) {
                case 0:
                    key = 0x40;
                    break;
                case 1:
                    key = 0x34;
                    break;
                case 2:
                    key = 0x09;
                    break;
                case 3:
                    key = 0x3d;
                    break;
                default:
                    key = 0x5A;
                    break;
            }
        }
        return (new String(chars)).intern();
    }
}
