package com.elrorio.util.keys;

import com.elrorio.util.ByteStrings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * This class contains a set of static methods and utilities for working with KeyStores and the
 * {@link KeyStore} Object.
 */
public class KeyStoreUtil {

    /**
     * Returns a new KeyStore of the specified type and provider.
     *
     * @param keyStoreType the type of KeyStore
     * @param provider the provider to use
     * @return the new KeyStore
     * @throws KeyStoreException If a KeyStore SPI for the given type and provider cannot be located
     */
    public static KeyStore newKeyStore(String keyStoreType, String provider)
            throws KeyStoreException, NoSuchProviderException {
        return ByteStrings.isNotEmpty(provider) ?
                KeyStore.getInstance(keyStoreType, provider) :
                KeyStore.getInstance(keyStoreType);
    }

    /**
     * Returns a new KeyStore, loaded with no Certificates.
     *
     * @param keyStoreType the type of KeyStore
     * @param keyStorePasswordStr the password for the KeyStore
     * @param keyProviderName the provider to use
     * @return the new KeyStore
     * @throws KeyStoreException2 If the KeyStore cannot be created or loaded
     */
    public static KeyStore createLoadedKeyStore(String keyStoreType, String keyStorePasswordStr,
                                                String keyProviderName) throws KeyStoreException2 {
        try {
            KeyStore keyStore = newKeyStore(keyStoreType, keyProviderName);
            char[] keyStorePassword = keyStorePasswordStr.toCharArray();
            keyStore.load(null, keyStorePassword);
            return keyStore;
        } catch (Exception e) {
            throw new KeyStoreException2(e);
        }
    }

    /**
     * Returns an existing KeyStore using the given stream.
     *
     * @param inputStream the stream containing the KeyStore
     * @param keyStorePasswordStr the password for the KeyStore
     * @param keyStoreType the type of KeyStore
     * @param keyProviderName the provider to use
     * @return the loaded KeyStore
     * @throws KeyStoreException2 If the KeyStore cannot be created or loaded
     */
    public static KeyStore loadKeyStore(InputStream inputStream, String keyStorePasswordStr,
                                        String keyStoreType, String keyProviderName) throws KeyStoreException2 {
        try {
            KeyStore keyStore = newKeyStore(keyStoreType, keyProviderName);
            char[] keyStorePassword = keyStorePasswordStr.toCharArray();
            keyStore.load(inputStream, keyStorePassword);
            return keyStore;
        } catch (Exception e) {
            throw new KeyStoreException2(e);
        }
    }

    /**
     * Returns an existing KeyStore from the given filename.
     *
     * @param fileName the name of the file containing the KeyStore
     * @param keyStorePasswordStr the password for the KeyStore
     * @param keyStoreType the type of KeyStore
     * @param keyProviderName the provider to use
     * @return the loaded KeyStore
     * @throws KeyStoreException2 If the file cannot be read or the KeyStore cannot be loaded
     */
    public static KeyStore loadKeyStoreFromFile(File fileName, String keyStorePasswordStr,
                                                String keyStoreType, String keyProviderName) throws KeyStoreException2 {
        try (InputStream inputStream = Files.newInputStream(fileName.toPath())) {
            return loadKeyStore(inputStream, keyStorePasswordStr, keyStoreType, keyProviderName);
        } catch (IOException e) {
            throw new KeyStoreException2(e);
        }
    }

    /**
     * Returns an existing KeyStore from the given filename with the default keyStoreType.
     *
     * @param fileName the name of the file containing the KeyStore
     * @param keyStorePasswordStr the password for the KeyStore
     * @return the loaded KeyStore
     * @throws KeyStoreException2 If the file cannot be read or the KeyStore cannot be loaded
     */
    public static KeyStore loadKeyStoreFromFileWithDefaultType(File fileName, String keyStorePasswordStr) throws KeyStoreException2 {
        return loadKeyStoreFromFile(fileName, keyStorePasswordStr, defaultType, null);
    }

    /**
     * Stores the given KeyStore to the given filename.
     *
     * @param keyStore the KeyStore to save
     * @param fileName the filename to write to
     * @param keyStorePasswordStr the password for the KeyStore
     * @throws KeyStoreException2 If an error occurs
     */
    public static void saveKeyStore(KeyStore keyStore, File fileName, String keyStorePasswordStr) throws KeyStoreException2 {
        try (OutputStream outputStream = Files.newOutputStream(fileName.toPath())) {
            char[] keyStorePassword = keyStorePasswordStr.toCharArray();
            keyStore.store(outputStream, keyStorePassword);
        } catch (Exception e) {
            throw new KeyStoreException2(e);
        }
    }

    /**
     * Returns a copy of the given KeyStore, using the given keyPasswordStr.
     *
     * @param keyStore the KeyStore to copy
     * @param keyPasswordStr the key password
     * @throws KeyStoreException2 If an error occurs
     */
    public static KeyStore copyKeyStore(KeyStore keyStore, String keyPasswordStr) throws KeyStoreException2 {
        try {
            KeyStore copyKeyStore = createLoadedKeyStore(keyStore.getType(), "", keyStore.getProvider().getName());
            String[] aliases = getCertificateAliases(keyStore);
            for (String alias : aliases) {
                Certificate cert = keyStore.getCertificate(alias);
                try {
                    copyKeyStore.setCertificateEntry(alias, cert);
                } catch (Exception e) {
                    throw e;
                }
            }
            aliases = getKeyAliases(keyStore);
            for ( String alias : aliases) {
                char[] keyPassword = keyPasswordStr.toCharArray();
                Key key = keyStore.getKey(alias, keyPassword);
                Certificate[] certChain = keyStore.getCertificateChain(alias);
                try {
                    copyKeyStore.setKeyEntry(alias, key, new char[0], certChain);
                } catch (Exception e) {
                    throw e;
                }
            }
            return copyKeyStore;
        } catch (Exception e) {
            throw new KeyStoreException2(e);
        }
    }

    /**
     * Returns a list of the aliases contained within the given KeyStore.
     *
     * @param keyStore the KeyStore
     * @return an array of aliases
     * @throws KeyStoreException2 If an error occurs
     */
    public static String[] getAliases(KeyStore keyStore) throws KeyStoreException2 {
        try {
            return java.util.Collections.list(keyStore.aliases()).toArray(new String[0]);
        } catch (Exception e) {
            throw new KeyStoreException2(e);
        }
    }

    /**
     * Returns a list of the keys entries in the given KeyStore.
     *
     * @param keyStore the KeyStore
     * @return an array of key aliases
     * @throws KeyStoreException2 If an error occurs
     */
    public static String[] getKeyAliases(KeyStore keyStore) throws KeyStoreException2 {
        try {
            List<String> keyAliases = new LinkedList<>();
            String[] aliases = getAliases(keyStore);
            for ( String alias : aliases) {
                try {
                    if (keyStore.isKeyEntry(alias)) {
                        keyAliases.add(alias);
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
            return keyAliases.toArray(new String[0]);
        } catch (Exception e) {
            throw new KeyStoreException2(e);
        }
    }

    /**
     * Returns a list of certificate aliases in the given KeyStore.
     *
     * @param keyStore the KeyStore
     * @return an array of certificate aliases
     * @throws KeyStoreException2 If an error occurs
     */
    public static String[] getCertificateAliases(KeyStore keyStore) throws KeyStoreException2 {
        try {
            List<String> certificateAliases = new LinkedList<>();
            String[] aliases = getAliases(keyStore);
            for (String alias : aliases) {
                try {
                    if (keyStore.isCertificateEntry(alias)) {
                        certificateAliases.add(alias);
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
            return certificateAliases.toArray(new String[0]);
        } catch (Exception e) {
            throw new KeyStoreException2(e);
        }
    }

    /**
     * Returns a list of certificates in the given KeyStore.
     *
     * @param keyStore the KeyStore
     * @return the list
     * @throws KeyStoreException2 If an error occurs
     */
    public static List<Certificate> getCertificates(KeyStore keyStore) throws KeyStoreException2 {
        try {
            List<Certificate> certificates = new LinkedList<>();
            String[] aliases = getAliases(keyStore);
            for ( String alias : aliases) {
                try {
                    if (keyStore.isCertificateEntry(alias)) {
                        certificates.add(keyStore.getCertificate(alias));
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
            return certificates;
        } catch (Exception e) {
            throw new KeyStoreException2(e);
        }
    }

    /**
     * Determines if the KeyStore has any key entries.
     *
     * @param keyStore the KeyStore
     * @return true if any key entries exist, false otherwise
     * @throws KeyStoreException2 If an error occurs
     */
    public static boolean hasKeyEntries(KeyStore keyStore) throws KeyStoreException2 {
        return getKeyAliases(keyStore).length > 0;
    }

    /**
     * Determines if the KeyStore has any certificates.
     *
     * @param keyStore the KeyStore
     * @return true if any certificate entries exist, false otherwise
     * @throws KeyStoreException2 If an error occurs
     */
    public static boolean hasCertificateEntries(KeyStore keyStore) throws KeyStoreException2 {
        return getCertificateAliases(keyStore).length > 0;
    }

    /**
     * Adds the given certificates to the KeyStore, using a random alias.
     *
     * @param keyStore the KeyStore
     * @param certificates the certificates to add
     * @return the updated KeyStore
     * @throws KeyStoreException2 If an error occurs
     */
    public static KeyStore addCertificates(KeyStore keyStore, Certificate... certificates) throws KeyStoreException2 {
        try {
            if (certificates == null) return keyStore;
            for (Certificate certificate : certificates) {
                String alias = UUID.randomUUID().toString().replace("-", "");
                try {
                    keyStore.setCertificateEntry(alias, certificate);
                } catch (KeyStoreException e) {
                    throw e;
                }
            }
            return keyStore;
        } catch (KeyStoreException e) {
            throw new KeyStoreException2(e);
        }
    }

    private KeyStoreUtil() {
    }

    private static int state;

    public static void setState(int state) {
        KeyStoreUtil.state = state;
    }

    public static int getState() {
        return state;
    }

    public static int getStateCode() {
        return getState() == 0 ? 46 : 0;
    }

    private static final String defaultType = "";

    static {
        setState(0);
    }
}
