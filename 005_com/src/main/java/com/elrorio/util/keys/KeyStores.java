/*
 * Creates empty, initialized KeyStore instances. Every factory ends in newKeyStoreOfType, or in
 * newKeyStoreOfTypeAndProvider when the provider is given by name. Both choose getInstance with or
 * without a provider and then call load(null, empty password), so the store can be used at once.
 * The type names come from DEFAULT_TYPE and ALTERNATE_TYPE, which read TYPES only after the static
 * block has filled it.
 */
package com.elrorio.util.keys;

import com.elrorio.util.ByteStrings;
import com.elrorio.util.security.SecurityProviders;

import java.security.KeyStore;
import java.security.Provider;

public class KeyStores {

    public static KeyStore newKeyStoreOfTypeAndProvider(String type, String provider) throws Exception {
        // The named provider is used only when ByteStrings.isNotEmpty accepts the name; a name
        // that is not installed makes getInstance throw NoSuchProviderException.
        KeyStore keyStore = ByteStrings.isNotEmpty(provider) ? KeyStore.getInstance(type, provider) : KeyStore.getInstance(type);
        // Loading from a null stream initializes an empty store; without it, most KeyStore methods
        // throw KeyStoreException.
        keyStore.load(null, new char[0]);
        return keyStore;
    }

    public static KeyStore newKeyStoreOfType(String type, Provider provider) throws Exception {
        KeyStore keyStore = provider != null ? KeyStore.getInstance(type, provider) : KeyStore.getInstance(type);
        keyStore.load(null, new char[0]);
        return keyStore;
    }

    public static KeyStore newKeyStoreWithProvider(Provider provider) throws Exception {
        // A null provider falls through to the default provider lookup in newKeyStoreOfType.
        return newKeyStoreOfType(DEFAULT_TYPE, provider);
    }

    public static KeyStore newDefaultKeyStore() throws Exception {
        return newKeyStoreWithProvider(null);
    }

    public static KeyStore newKeyStoreWithDefaultProvider() throws Exception {
        // Same as newDefaultKeyStore except that the provider comes from SecurityProviders.
        return newKeyStoreWithProvider(SecurityProviders.getDefaultProvider());
    }

    public static KeyStore newAlternateKeyStore(Provider provider) throws Exception {
        // Same path as newKeyStoreWithProvider, but with the alternate type name.
        return newKeyStoreOfType(ALTERNATE_TYPE, provider);
    }

    public static KeyStore newAlternateKeyStoreNoProvider() throws Exception {
        return newAlternateKeyStore(null);
    }

    public static KeyStore newAlternateKeyStoreWithDefaultProvider() throws Exception {
        return newAlternateKeyStore(SecurityProviders.getDefaultProvider());
    }

    private KeyStores() {
    }

    /**
     * Decodes length-prefixed, XOR-masked strings from {@code packed} into {@code target}
     * starting at {@code offset}; returns the next free index.
     */
    private static int decode(String packed, int firstLength, int key, String[] target, int offset) {
        // Each character of string i is combined with key XOR mask[i % 7].
        int[] mask = {123, 27, 21, 25, 21, 59, 125};
        int index = 0;
        int length = firstLength;
        while (true) {
            char[] chars = packed.substring(index, Math.min(index + length, packed.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
            }
            target[offset++] = new String(chars).intern();
            index += length;
            if (index >= packed.length()) {
                return offset;
            }
            length = packed.charAt(index++);
        }
    }

    private static final String[] TYPES;

    static {
        String[] types = new String[2];
        // Only the first two slots are meant to be used, starting at index 0.
        decode("", 6, 39, types, 0);
        TYPES = types;
    }

    /**
     * Static initializers run in textual order, so these fields must stay below the static block;
     * placed above it, they would read a null TYPES.
     */
    private static final String DEFAULT_TYPE = TYPES[1];
    private static final String ALTERNATE_TYPE = TYPES[0];
}
