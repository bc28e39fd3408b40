package com.elrorio.inet.util.ssl;

import com.elrorio.util.net.SSLContextTools.NullTrustManager;
import com.elrorio.util.Assert;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.PropertiesFile;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

/**
 * Helpers for creating key managers, trust managers, key stores and SSL contexts.
 */
public final class SSLContextTools {

    public static String DEFAULT_KEYSTORE;
    public static String DEFAULT_PROVIDER;
    public static String X509_ALGORITHM;
    public static final TrustManager[] DEFAULT_TRUST_MANAGERS = new TrustManager[]{new NullTrustManager()};

    private static final String[] keys = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))};

    static {
        DEFAULT_KEYSTORE = decodeString(encodeChars(""));
        X509_ALGORITHM = decodeString(encodeChars(""));
        DEFAULT_PROVIDER = decodeString(encodeChars(""));
    }

    //reads the default algorithm, provider and keystore type from a properties file;
    //on failure the current values are kept.
    public static void initDefaults(String path) {
        try {
            Properties values = (Properties) new PropertiesFile(new FileSource(path)).read();

            X509_ALGORITHM= values.getProperty(keys[2], X509_ALGORITHM);
            DEFAULT_PROVIDER = values.getProperty(keys[4], DEFAULT_PROVIDER);
            DEFAULT_KEYSTORE = values.getProperty(keys[0], DEFAULT_KEYSTORE);
        } catch (Exception e) {
            Logger.getLogger(keys[3]).log(Level.CONFIG, keys[1], e);
        }
    }

///////////////////////////////////////////////////////////////////////////
///KEY MANAGEMENT STUFF
///////////////////////////////////////////////////////////////////////////

    /**
     * Create an array of key managers for the given keystore.
     *
     * @param ks KeyStore
     * @param pass password for the keystore
     * @param provider Provider used to create managers
     * @return key managers for the given KeyStore.
     * @throws NoSuchProviderException thrown if no valid provider is found
     * @throws NoSuchAlgorithmException thrown if no proper algorithm found
     * @throws UnrecoverableKeyException
     * @throws KeyStoreException
     */
    public static javax.net.ssl.KeyManager[] getKeyManagers(KeyStore ks, char[] pass, String provider) throws NoSuchProviderException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException {
        String prov = adjustProvider(provider);
        KeyManagerFactory kmf = StringTools.isValidString(prov) ?
                KeyManagerFactory.getInstance(X509_ALGORITHM, prov) :
                KeyManagerFactory.getInstance(X509_ALGORITHM);
        kmf.init(ks, pass);
        return kmf.getKeyManagers();
    }

    /**
     * Create an array of restricted-use {@link KeyManager}s from a list of {@link javax.net.ssl.KeyManager}s.
     * <p/>
     * This is useful for using more than one key in a single
     * {@link SSLContext}, for example, to support multiple aliases.
     * <p/>
     * Any key managers that are not {@link X509KeyManager} will
     * be added as is.
     *
     * @param keyManagers key managers to use as a basis for restricted key
     *        managers.
     * @param alias alias to be used by all restricted key managers.
     * @return a key manager array.
     */
    public static javax.net.ssl.KeyManager[] getKeyManagers(javax.net.ssl.KeyManager[] keyManagers, String alias) {
        Assert.notNull(keyManagers);
        Assert.isValidString(alias);
        javax.net.ssl.KeyManager[] managers = new javax.net.ssl.KeyManager[keyManagers.length];
        for (int i = 0; i < keyManagers.length; i++) {
            javax.net.ssl.KeyManager manager = keyManagers[i];
            managers[i] = (manager instanceof X509KeyManager ? new KeyManager((X509KeyManager) manager, alias) : manager);
        }
        return managers;
    }

///////////////////////////////////////////////////////////////////////////
///TRUST MANAGEMENT STUFF
///////////////////////////////////////////////////////////////////////////

    /**
     * Create array of trust managers for a given keystore.  If the factory produces no trust managers,
     * the platform's default trust managers are returned.
     *
     * @param ks keystore to use
     * @param prov provider to use
     * @return trust managers for the given keystore
     * @throws NoSuchProviderException   thrown if no valid provider is found
     * @throws NoSuchAlgorithmException  thrown if no proper algorithm found
     * @throws KeyStoreException thrown on errors with the keystore
     */
    public static TrustManager[] getTrustManagers(KeyStore ks, String prov) throws NoSuchProviderException, NoSuchAlgorithmException, KeyStoreException {
        String provider = adjustProvider(prov);
        TrustManagerFactory tmf = StringTools.isValidString(provider) ?
                TrustManagerFactory.getInstance(X509_ALGORITHM, provider) :
                TrustManagerFactory.getInstance(X509_ALGORITHM);
        tmf.init(ks);
        TrustManager[] tm = tmf.getTrustManagers();
        if (tm.length <= 0) {
            TrustManagerFactory defaultFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            defaultFactory.init((KeyStore) null);
            tm = defaultFactory.getTrustManagers();
        }
        return tm;
    }

///////////////////////////////////////////////////////////////////////////
///Basic store management
///////////////////////////////////////////////////////////////////////////

    public static KeyStore getKeyStore(String kstoreName, PrivateKey pKey, Certificate[] cChain, Certificate[] certs, String prov) throws KeyStoreException {
        KeyStore ks = KeyStoreTools.createNew(DEFAULT_KEYSTORE, prov);
        ks.setKeyEntry(kstoreName, pKey, new char[0], cChain);

        for (int i = 0; i < certs.length; i++) {
            ks.setCertificateEntry(Integer.toString(i), certs[i]);
        }

        return ks;
    }

    /**
     * Create an SSLContext from the given keystore
     *
     * @param protocl protocol for connection, probably ssl or tls
     * @param kMgrs keymanagement objects
     * @param tMgrs trust management objects
     * @param prov provider to use
     * @return an SSLContext configured for the given keystore
     * @throws NoSuchProviderException   thrown if no valid provider is found
     * @throws NoSuchAlgorithmException  thrown if no proper algorithm found
     * @throws KeyManagementException thrown by KeyManagers on errors with keystore
     */
    public static SSLContext create(String protocl, javax.net.ssl.KeyManager[] kMgrs, TrustManager[] tMgrs, String prov) throws NoSuchProviderException, NoSuchAlgorithmException, KeyManagementException {

        String provider = adjustProvider(prov);

        SSLContext sslContext = StringTools.isValidString(provider) ?
                SSLContext.getInstance(protocl, provider):
                SSLContext.getInstance(protocl);
        sslContext.init(kMgrs, tMgrs, new SecureRandom());

        return sslContext;
    }

    //the aliasName specifies which alias to use if multiples are possible.
    public static SSLContext create(String protocl, KeyStore kstore, char[] pass, String aliasName, String prov) throws NoSuchProviderException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, KeyManagementException {
        return create(protocl, getKeyManagers(getKeyManagers(kstore, pass, prov), aliasName), getTrustManagers(kstore, prov), prov);
    }

///////////////////////////////////////////////////////////////////////////
///Utility stuff
///////////////////////////////////////////////////////////////////////////

    public static SSLContext create(String protocl, KeyStore kstore, char[] pass, String prov) throws NoSuchProviderException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, KeyManagementException {
        return create(protocl, getKeyManagers(kstore, pass, prov), getTrustManagers(kstore, prov), prov);
    }

    public static SSLContext create(String protocl, String kstoreName, char[] pass, String kProv, String tProv) throws NoSuchProviderException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, IOException, CertificateException, KeyManagementException {
        return create(protocl, KeyStoreTools.load(kstoreName, pass), pass, kProv, tProv);
    }

    public static SSLContext create(String protocl, String kstoreName, char[] pass, String prov) throws NoSuchAlgorithmException, IOException, CertificateException, KeyStoreException, NoSuchProviderException, KeyManagementException, UnrecoverableKeyException {
        return create(protocl, KeyStoreTools.load(kstoreName, pass), pass, prov);
    }

    public static SSLContext create(String protocl, PrivateKey pKey, Certificate[] cChain, Certificate[] certs, String prov) throws NoSuchProviderException, NoSuchAlgorithmException, KeyManagementException, UnrecoverableKeyException, KeyStoreException {
        return create(protocl, getKeyStore(keys[5], pKey, cChain, certs, prov), new char[0], keys[5], prov);
    }

    private static String adjustProvider(String prov) {
        return StringTools.isValidString(prov) ? prov : DEFAULT_PROVIDER;
    }

    private static char[] encodeChars(String str) {
        char[] c = str.toCharArray();
        if (c.length == 1)
            c[0] ^= 118;
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            c[i] ^= (char) (i % 5 == 0 ? 120 : i % 5 == 1 ? 111 : i % 5 == 2 ? 123 : i % 5 == 3 ? 110 : 118);
        }
        return new String(c).intern();
    }

}
