/*
 * Holds an immutable SSL protocol name, provider name and key store, and uses the protocol and
 * provider as names to look up JSSE factories and contexts. The public static defaults are set
 * when the class loads, and the no-argument constructor reads them at each call, so assigning them
 * later affects only configs built afterwards. Protocol and provider must be non-null when a
 * config is built, while the key store may be null. String constants are rebuilt at load time by
 * an XOR routine private to this class.
 */
package com.elrorio.util.ssl;

import com.elrorio.util.ArgChecks;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL configuration.
 */
public class SslConfig {

    /**
     * These are public and not final: SslConfigStore.read falls back to them when a key is
     * missing, and the no-argument constructor copies them.
     */
    public static String defaultProtocol = decodeString(stringToChars(""));
    public static String defaultProvider = decodeString(stringToChars(""));
    /**
     * A null default key store passes straight through, because the constructor does not check
     * that argument.
     */
    public static String defaultKeyStore = null;

    public final String protocol;
    public final String provider;
    public final String keyStore;

    public SslConfig(String protocol, String provider, String keyStore) {
        // Provider is checked before protocol, so when both are null the provider check fails
        // first.
        ArgChecks.checkNotNull(provider);
        this.provider = provider;
        ArgChecks.checkNotNull(protocol);
        this.protocol = protocol;
        this.keyStore = keyStore;
    }

    public SslConfig() {
        this(defaultProtocol, defaultProvider, defaultKeyStore);
    }

    /**
     * The protocol field is used as the algorithm name. getInstance throws
     * NoSuchAlgorithmException or NoSuchProviderException when that pair is not registered.
     */
    public KeyManagerFactory createKeyManagerFactory() throws Exception {
        return KeyManagerFactory.getInstance(protocol, provider);
    }

    public TrustManagerFactory createTrustManagerFactory() throws Exception {
        return TrustManagerFactory.getInstance(protocol, provider);
    }

    /**
     * Uses the protocol argument rather than the protocol field, paired with this config's
     * provider.
     */
    public SSLContext createSslContext(String protocol) throws Exception {
        return SSLContext.getInstance(protocol, provider);
    }

    @Override
    public String toString() {
        // Builds the text from decoded label pieces placed around each field, with a quote after
        // each value; a null key store appears as null through string concatenation.
        return decodeString(stringToChars("")) + protocol + '\'' + decodeString(stringToChars("")) + provider + '\'' + decodeString(stringToChars("")) + keyStore + '\'' + '}';
    }

    /**
     * Returns the chars of s, XOR-ing the char with 21 only when s has exactly one char; every
     * other length passes through unchanged before decodeString applies its own keys.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 21;
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, so the key sequence repeats
     * every five chars. The passed array is modified, and interning lets equal results share one
     * instance.
     */
    private static String decodeString(char[] chars) {
        int count = chars.length;
        for (int i = 0; i < count; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
