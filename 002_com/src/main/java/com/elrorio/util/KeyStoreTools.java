/*
 * Wraps java.security.KeyStore handling in static helpers that move a key store between memory,
 * files and new empty instances. The type constants and the message table are built once at class
 * load by passing literals through prepareChars and then decryptString. toByteArray and
 * fromByteArray form the in-memory pair, and the loading side always uses DEFAULT_TYPE. The load
 * overloads narrow down to one method that picks a provider-specific or default instance and reads
 * a file. Failures are either rethrown unchecked with a fixed message, logged and swallowed, or
 * declared as checked exceptions.
 */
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

/**
 * Tools for java.security.KeyStore.
 * 
 */
public class KeyStoreTools {

    public static final String PKCS_TYPE = decryptString(prepareChars("")); //$NON-NLS-1$

    public static final String JKS_TYPE = decryptString(prepareChars("")); //$NON-NLS-1$

    public static final String DEFAULT_TYPE = decryptString(prepareChars("")); //$NON-NLS-1$

    /**
     * Entries are looked up by index: 3 for a store failure, 0 for a load failure, and 1 and 2 for
     * the alias logger name and message. Reordering them changes which text each method reports.
     */
    private static final String[] strings = new String[] {
            decryptString(prepareChars("")), //0 //$NON-NLS-1$
            decryptString(prepareChars("")), //1 //$NON-NLS-1$
            decryptString(prepareChars("")), //2 //$NON-NLS-1$
            decryptString(prepareChars("")), //3 //$NON-NLS-1$
    };

    public static byte[] toByteArray(KeyStore keyStore, char[] password) {
        Assert.notNull(keyStore);
        Assert.notNull(password);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // Any failure while writing, such as a key store that was never initialized, becomes a
            // RuntimeException carrying only the fixed message; the original exception is not
            // attached as its cause.
            keyStore.store(byteArrayOutputStream, password);
        } catch (Exception e) {
            throw new RuntimeException(strings[3]);
        }
        return byteArrayOutputStream.toByteArray();
    }

    public static KeyStore fromByteArray(byte[] bytes, char[] password) {
        Assert.notNull(bytes);
        Assert.notNull(password);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        KeyStore result;
        try {
            // Bytes are always read as DEFAULT_TYPE, so bytes written from a key store of another
            // type may fail here and surface as IllegalArgumentException, as would a wrong
            // password.
            result = KeyStore.getInstance(DEFAULT_TYPE);
            result.load(byteArrayInputStream, password);
        } catch (Exception e) {
            throw new IllegalArgumentException(strings[0]);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static String[] getAliases(KeyStore keyStore) {
        List list = new ArrayList();
        try {
            Enumeration e = keyStore.aliases();
            while (e.hasMoreElements()) {
                list.add((String) e.nextElement());
            }
        } catch (Exception e) {
            java.util.logging.Logger.getLogger(strings[1]).log(Level.WARNING, strings[2], e);
            return new String[0];
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    public static KeyStore load(final String keyStoreName, char[] password)
        throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, NoSuchProviderException {
        // Chains to the three-argument form, which in turn passes a null provider so the platform
        // chooses the implementation.
        return load(keyStoreName, password, DEFAULT_TYPE);
    }

    public static KeyStore load(final String keyStoreName, char[] password, String type)
        throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, NoSuchProviderException {
        return load(keyStoreName, password, type, null);
    }

    public static KeyStore load(final String keyStoreName, char[] password, String type, String provider)
        throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, NoSuchProviderException {
        KeyStore result;
        if (StringTools.isValidString(provider)) {
            // The provider-specific lookup can throw NoSuchProviderException; the plain lookup
            // uses the first installed provider that supports the type.
            result = KeyStore.getInstance(type, provider);
        } else {
            result = KeyStore.getInstance(type);
        }

        // The file is opened only after the instance is created, so an unknown type fails before
        // any file access. The finally block closes the stream even when load throws on a wrong
        // password or corrupt data.
        FileInputStream fileInputStream = new FileInputStream(keyStoreName);
        try {
            result.load(fileInputStream, password);
        } finally {
            IOTools.close(fileInputStream);
        }
        return result;
    }

    public static void store(KeyStore keyStore, String fileName, char[] password)
        throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        // FileOutputStream creates or truncates the file before storing, so a store call that
        // fails can leave the target file empty or partial.
        FileOutputStream fileOutputStream = new FileOutputStream(fileName);
        try {
            keyStore.store(fileOutputStream, password);
        } finally {
            IOTools.close(fileOutputStream);
        }
    }

    public static KeyStore createNew() {
        return createNew(DEFAULT_TYPE, ""); //$NON-NLS-1$
    }

    public static KeyStore createNew(String keyStoreType, String provider) {
        KeyStore result;
        try {
            if (StringTools.isValidString(provider)) {
                result = KeyStore.getInstance(keyStoreType, provider);
            } else {
                result = KeyStore.getInstance(keyStoreType);
            }
            // Loading from a null stream initializes an empty key store, which is required before
            // entries can be set or the store written. Any failure is rethrown as a
            // RuntimeException with only the message text.
            result.load(null, new char[0]);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        return result;
    }

    private KeyStoreTools() {
    }

    /**
     * Changes only a one-character input, XORing it with a fixed value before decryptString
     * applies its own key; longer inputs come back as their char array unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ (char) 69);
        }
        return chars;
    }

    // XORs each char with a key that repeats every five positions
    private static String decryptString(char[] charArray) {
        for (int i = 0, length = charArray.length; i < length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 80;
                break;
            case 1:
                key = 50;
                break;
            case 2:
                key = 111;
                break;
            case 3:
                key = 20;
                break;
            default:
                key = 69;
                break;
            }
            charArray[i] ^= (char) key;
        }
        // The array is modified in place, and interning lets equal results share one String
        // instance.
        return new String(charArray).intern();
    }
}
