/*
 * Reads and writes KeyStore objects through streams as a StreamCodec, using the type name,
 * password and optional JCA provider that each instance holds. The static load and store helpers
 * do the real work; read and write only forward the instance state to them. Both helpers catch
 * every Exception and throw whatever ThrowableUtils.toIOException returns, so callers only handle
 * IOException. The factory methods take a type name from TYPES, which the static block fills once
 * through decode, and two of them attach the provider from SecurityProviders.getDefaultProvider().
 */
package com.elrorio.util.keys;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.ThrowableUtils;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.security.SecurityProviders;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.Provider;

public class KeyStoreSerializer implements StreamCodec<KeyStore> {

    private final String type;
    private final String password;
    private final Provider provider;
    /**
     * Filled by the static block below and read by the factory methods through fixed indexes.
     */
    private static final String[] TYPES;

    static {
        String[] types = new String[4];
        // count is the next free index after the first call, so the second decode appends its
        // strings right after the first ones.
        int count = decode("", 6, 82, types, 0);
        decode("", 3, 121, types, count);
        TYPES = types;
    }

    public static KeyStore load(InputStream stream, String type, String password, Provider provider) throws
            IOException {
        try {
            // A null provider makes KeyStore.getInstance search the registered providers in
            // priority order.
            KeyStore keyStore = provider != null ? KeyStore.getInstance(type, provider) : KeyStore.getInstance(type);
            // A null password throws NullPointerException inside the try, so it also leaves as an
            // IOException.
            keyStore.load(stream, password.toCharArray());
            return keyStore;
        } catch (Exception e) {
            throw ThrowableUtils.toIOException(e);
        }
    }

    public static void store(KeyStore keyStore, String password, OutputStream stream) throws IOException {
        try {
            keyStore.store(stream, password.toCharArray());
        } catch (Exception e) {
            throw ThrowableUtils.toIOException(e);
        }
    }

    public static KeyStoreSerializer ofType(String password) {
        return new KeyStoreSerializer(TYPES[2], password, null);
    }

    public static KeyStoreSerializer ofProviderType(String password) {
        return new KeyStoreSerializer(TYPES[3], password, SecurityProviders.getDefaultProvider());
    }

    public static KeyStoreSerializer ofAlternateType(String password) {
        return new KeyStoreSerializer(TYPES[1], password, null);
    }

    public static KeyStoreSerializer ofProviderAlternateType(String password) {
        return new KeyStoreSerializer(TYPES[0], password, SecurityProviders.getDefaultProvider());
    }

    /**
     * type and password must be non-null, while a null provider means the default provider lookup
     * in load.
     */
    public KeyStoreSerializer(String type, String password, Provider provider) {
        ArgChecks.notNull((Object) type);
        this.type = type;
        ArgChecks.notNull((Object) password);
        this.password = password;
        this.provider = provider;
    }

    @Override
    public KeyStore read(InputStream stream) throws IOException {
        return load(stream, type, password, provider);
    }

    @Override
    public void write(KeyStore keyStore, OutputStream stream) throws IOException {
        store(keyStore, password, stream);
    }

    /**
     * Decodes length-prefixed, XOR-masked strings from {@code packed} into {@code target}
     * starting at {@code offset}; returns the next free index.
     */
    private static int decode(String packed, int firstLength, int key, String[] target, int offset) {
        // Mask entries are combined with the key per character, and i restarts at zero for each
        // string.
        int[] mask = {125, 108, 5, 37, 66, 45, 24};
        int index = 0;
        int length = firstLength;
        while (true) {
            // Math.min clips the last chunk when packed ends before the declared length.
            char[] chars = packed.substring(index, Math.min(index + length, packed.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
            }
            // Each decoded chunk goes into the next slot of target, so target must have room for
            // all of them.
            target[offset++] = new String(chars).intern();
            index += length;
            if (index >= packed.length()) {
                return offset;
            }
            // The char after each chunk holds the next chunk's length; with firstLength 3, chars 0
            // to 2 form the first string and char 3 gives the length of the second.
            length = packed.charAt(index++);
        }
    }
}
