/*
 * Builds javax.net.ssl SSLContext objects and their key and trust managers from a private key and
 * certificates, a KeyStore, or a key-store file. The algorithm, provider and key-store type come
 * from public static fields that are set in the static block and can be overridden by
 * initDefaults. The factory methods read those fields each time they are called. JDK factory
 * failures are wrapped in CreationException.
 */
package com.elrorio.util.net;


import java.security.cert.X509Certificate;
import javax.net.ssl.X509TrustManager;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.PropertiesFile;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSLContextTools {
    public static String X509_ALGORITHM;
    public static String DEFAULT_PROVIDER;
    public static String DEFAULT_KEYSTORE;
    /**
     * Static initialisers run in textual order, so this is computed before messages and the static
     * block; platformTrustManagers uses neither.
     */
    public static final TrustManager[] DEFAULT_TRUST_MANAGERS = platformTrustManagers();
    private static final String[] messages = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))};

    static {
        X509_ALGORITHM = xorToString(toXorChars(""));
        DEFAULT_PROVIDER = xorToString(toXorChars(""));
        DEFAULT_KEYSTORE = xorToString(toXorChars(""));
    }

    /**
     * Each key falls back to the current field value when it is absent. If reading the file fails,
     * the exception is logged at CONFIG level and all three fields keep their values.
     */
    public static void initDefaults(String propertiesFilePath) {
        try {
            Properties props = (Properties) new PropertiesFile(new FileSource(propertiesFilePath)).read();

            X509_ALGORITHM = props.getProperty(messages[4], X509_ALGORITHM);
            DEFAULT_PROVIDER = props.getProperty(messages[2], DEFAULT_PROVIDER);
            DEFAULT_KEYSTORE = props.getProperty(messages[3], DEFAULT_KEYSTORE);
        } catch (Exception e) {
            Logger.getLogger(messages[1]).log(Level.CONFIG, messages[0], e);
        }
    }

    public static KeyManager[] getKeyManagers(KeyStore keyStore, char[] password, String provider) throws SSLContextTools.CreationException {
        try {
            provider = adjustProvider(provider);
            // Calls the provider-specific getInstance only when the adjusted provider passes
            // StringTools.isValidString; otherwise the JDK picks the provider.
            KeyManagerFactory keyManagerFactory = StringTools.isValidString(provider) ? KeyManagerFactory.getInstance(X509_ALGORITHM, provider) : KeyManagerFactory.getInstance(X509_ALGORITHM);

            keyManagerFactory.init(keyStore, password);
            return keyManagerFactory.getKeyManagers();
        } catch (Exception e) {
            throw new SSLContextTools.CreationException(e);
        }
    }

    public static TrustManager[] getTrustManagers(KeyStore keyStore, String provider) throws SSLContextTools.CreationException {
        try {
            provider = adjustProvider(provider);
            TrustManagerFactory trustManagerFactory = StringTools.isValidString(provider) ? TrustManagerFactory.getInstance(X509_ALGORITHM, provider) : TrustManagerFactory.getInstance(X509_ALGORITHM);

            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // An empty result is replaced by the platform defaults.
            return trustManagers.length > 0 ? trustManagers : DEFAULT_TRUST_MANAGERS;
        } catch (Exception e) {
            throw new SSLContextTools.CreationException(e);
        }
    }

    /**
     * Stores the key entry under alias with an empty password, which is why the create overloads
     * initialise KeyManagerFactory with new char[0]. The store type is DEFAULT_KEYSTORE.
     */
    public static KeyStore createKeyStore(String alias, PrivateKey privateKey, Certificate[] certificateChain, Certificate[] caKeys, String provider) throws SSLContextTools.CreationException {
        int operationCount = ConnectorException.operationCount;
        try {
            KeyStore store = KeyStoreTools.createNew(DEFAULT_KEYSTORE, provider);
            store.setKeyEntry(alias, privateKey, new char[0], certificateChain);

            // caKeys may be null. Each CA certificate is stored with its index as alias, so two
            // certificates become "0" and "1".
            for (int i = 0; caKeys != null && i < caKeys.length; i++) {
                store.setCertificateEntry(Integer.toString(i), caKeys[i]);
                if (operationCount != 0)
                    break;
            }

            return store;
        } catch (Exception e) {
            throw new SSLContextTools.CreationException(e);
        }
    }

    public static SSLContext create(String protocol, PrivateKey privateKey, Certificate certicateChain[], String provider) throws SSLContextTools.CreationException {
        try {
            // Uses messages[5] as the key alias and passes no CA certificates and a null provider.
            KeyStore keyStore = createKeyStore(messages[5], privateKey, certicateChain, null, null);
            provider = adjustProvider(provider);
            // Unlike getKeyManagers, this always calls the getInstance that takes a provider name,
            // so the adjusted provider must name an installed provider or the JDK throws.
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(X509_ALGORITHM, provider);

            keyManagerFactory.init(keyStore, new char[0]);
            SSLContext sslContext = SSLContext.getInstance(protocol, provider);
            // Peers are checked against the platform default trust managers, not against
            // certificates in the new store.
            sslContext.init(keyManagerFactory.getKeyManagers(), DEFAULT_TRUST_MANAGERS, new SecureRandom());
            return sslContext;
        } catch (Exception e) {
            throw new SSLContextTools.CreationException(e);
        }
    }

    public static SSLContext create(String protocol, PrivateKey privateKey, Certificate certicateChain[], Certificate[] caCertificates, String provider) throws SSLContextTools.CreationException {
        int operationCount = ConnectorException.operationCount;
        try {
            KeyStore keyStore = createKeyStore(messages[5], privateKey, certicateChain, caCertificates, null);
            provider = adjustProvider(provider);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(X509_ALGORITHM, provider);

            keyManagerFactory.init(keyStore, new char[0]);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(X509_ALGORITHM, provider);
            // Trust comes from the same store, which holds the caCertificates as certificate
            // entries.
            trustManagerFactory.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance(protocol, provider);
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
            // When the counter is non-zero, this also flips Event.flag, which the PortRange
            // constructor reads.
            if (operationCount != 0)
                Event.flag = !Event.flag;
            return sslContext;
        } catch (Exception e) {
            throw new SSLContextTools.CreationException(e);
        }
    }

    public static SSLContext create(String protocol, KeyManager keyManagers[], TrustManager trustManagers[], String provider) throws SSLContextTools.CreationException {
        try {
            provider = adjustProvider(provider);
            // Null manager arrays make SSLContext.init fall back to installed defaults; each
            // context gets a new SecureRandom.
            SSLContext sslContext = StringTools.isValidString(provider) ? SSLContext.getInstance(protocol, provider) : SSLContext.getInstance(protocol);
            sslContext.init(keyManagers, trustManagers, new SecureRandom());
            return sslContext;
        } catch (Exception e) {
            throw new SSLContextTools.CreationException(e);
        }
    }

    public static SSLContext create(String protocol, KeyStore keyStore, char[] password, String provider) throws SSLContextTools.CreationException {
        // One store serves both roles: password opens its key entries, and its certificate entries
        // feed the trust managers.
        return create(protocol, getKeyManagers(keyStore, password, provider), getTrustManagers(keyStore, provider), provider);
    }

    public static SSLContext create(String protocol, String keyStorePath, char[] password, String provider) throws SSLContextTools.CreationException {
        try {
            // The catch also receives a CreationException thrown by the inner create, so that
            // cause ends up wrapped one level deeper.
            return create(protocol, KeyStoreTools.load(keyStorePath, password), password, provider);
        } catch (Exception e) {
            throw new SSLContextTools.CreationException(e);
        }
    }

    private static String adjustProvider(String provider) {
        // Any provider that StringTools.isValidString rejects is replaced by DEFAULT_PROVIDER,
        // which callers test again.
        return StringTools.isValidString(provider) ? provider : DEFAULT_PROVIDER;
    }

    private static TrustManager[] platformTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the JDK's default trust store.
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (Exception e) {
            // On failure this yields an empty array, so getTrustManagers can also return an empty
            // array.
            return new TrustManager[0];
        }
    }

    // First step of decoding an obfuscated string constant
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        // Only a one-character input is changed here; that char is XORed again with the position-0
        // key in xorToString.
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    // Second step: XOR every char with a rotating five-value key
    private static String xorToString(char[] chars) {
        for (int i = 0, charsLen = chars.length; i < charsLen; i++) {
            char key;
            // The key cycles with position modulo 5.
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 120;
            }
            chars[i] ^= key;
        }

        return new String(chars).intern();
    }

    /**
     * Carries the underlying exception as its cause.
     */
    public static class CreationException extends Exception {
        public CreationException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Trust manager whose check methods return without throwing, so any certificate chain passes;
     * it lists no accepted issuers.
     */
    public final static class NullTrustManager implements X509TrustManager {
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        public void checkClientTrusted(X509Certificate[] arg0, String arg1) {
        }

        public void checkServerTrusted(X509Certificate[] arg0, String arg1) {
        }
    }
}
