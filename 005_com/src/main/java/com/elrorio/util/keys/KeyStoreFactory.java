/*
 * Builds empty, ready-to-use KeyStore instances, either for a caller-given type or for one of two
 * type names decoded once in the static block. Each convenience method ends in
 * createKeyStore(String, Provider). It picks a type from the shared types array and a provider
 * that is absent, passed in, or taken from CryptoProviders.getDefaultProvider(), and every
 * returned store has already been loaded.
 */
package com.elrorio.util.keys;

import com.elrorio.util.ByteStrings;
import com.elrorio.util.security.CryptoProviders;

import java.security.KeyStore;
import java.security.Provider;

public class KeyStoreFactory {

    private KeyStoreFactory() {
    }

    /**
     * Filled once at class load and only read afterwards; index 1 serves the createDefaultKeyStore
     * methods and index 0 serves the createAltKeyStore methods.
     */
    private static final String[] types;

    static {
        // XOR-decodes the embedded type names
        String[] encoded = {"", ""};
        types = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key cycles with period five over the character position, so characters 0 and
                // 5 share a key.
                switch (i % 5) {
                    case 0:
                        key = 89;
                        break;
                    case 1:
                        key = 101;
                        break;
                    case 2:
                        key = 55;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 106;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            types[n] = new String(chars).intern();
        }
    }

    public static KeyStore createKeyStore(String type, Provider provider) throws Exception {
        // A null provider makes the lookup search the registered providers in preference order;
        // otherwise only the given Provider object is asked for the type.
        KeyStore keyStore = (provider != null) ? KeyStore.getInstance(type, provider) : KeyStore.getInstance(type);
        // Loading from a null stream initializes an empty store; without this step, later calls
        // such as aliases or setEntry throw KeyStoreException.
        keyStore.load(null, new char[0]);
        return keyStore;
    }

    public static KeyStore createKeyStore(String type, String providerName) throws Exception {
        KeyStore keyStore;
        if (KeyPairFormat2.count == 0) {
            // Within this branch, a provider name with text limits the lookup to that named
            // provider, and a name without text falls back to the general lookup.
            if (ByteStrings.hasText(providerName)) {
                keyStore = KeyStore.getInstance(type, providerName);
            } else
                keyStore = KeyStore.getInstance(type);
        } else {
            keyStore = KeyStore.getInstance(providerName);
        }
        keyStore.load(null, new char[0]);
        return keyStore;
    }

    public static KeyStore createDefaultKeyStore(Provider provider) throws Exception {
        return createKeyStore(types[1], provider);
    }

    public static KeyStore createDefaultKeyStore() throws Exception {
        return createDefaultKeyStore(null);
    }

    public static KeyStore createDefaultKeyStoreWithProvider() throws Exception {
        Provider provider = CryptoProviders.getDefaultProvider();
        return createDefaultKeyStore(provider);
    }

    public static KeyStore createAltKeyStore(Provider provider) throws Exception {
        return createKeyStore(types[0], provider);
    }

    public static KeyStore createAltKeyStore() throws Exception {
        return createAltKeyStore(null);
    }

    public static KeyStore createAltKeyStoreWithProvider() throws Exception {
        Provider provider = CryptoProviders.getDefaultProvider();
        return createAltKeyStore(provider);
    }

}
