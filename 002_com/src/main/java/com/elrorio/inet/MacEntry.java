/*
 * Holds a MAC algorithm name and digest length and creates Mac instances already keyed with given
 * bytes. One fixed algorithm name returns a CustomMac instead of a JCE lookup. Otherwise the Mac
 * comes from the provider named by SshAlgorithmRegistry.nameOf, or from the default providers when
 * that name is null.
 */
package com.elrorio.inet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides basic functionality for building MAC instances.
 */
public class MacEntry {
    private final SshAlgorithmRegistry provider;
    /**
     * Public and mutable; createMac reads it on every call, so changing it affects every Mac
     * created afterwards.
     */
    public String algorithm;
    public int digestLength;
    private static final String emptyAlgorithm;

    static {
        emptyAlgorithm = decryptToString(decrypt(""));
    }

    public MacEntry(SshAlgorithmRegistry provider, String name, int digestLength) {
        this.provider = provider;
        algorithm = name;
        this.digestLength = digestLength;
    }

    /**
     * Any failure in lookup or init, such as NoSuchAlgorithmException or InvalidKeyException, is
     * wrapped in WrappedIOException. The CustomMac branch returns before initMac, so the key is
     * not applied to it.
     */
    public Mac createMac(byte[] key) throws WrappedIOException {
        if (algorithm.equals(emptyAlgorithm)) {
            return new CustomMac();
        }
        try {
            // nameOf is called twice, once for the null test and once for the lookup.
            Mac mac = SshAlgorithmRegistry.nameOf(provider) != null ?
                      Mac.getInstance(algorithm, SshAlgorithmRegistry.nameOf(provider)) : Mac.getInstance(algorithm);
            initMac(mac, key);
            return mac;
        } catch (Exception e) {
            throw new WrappedIOException(e);
        }
    }

    private void initMac(Mac mac, byte[] key) throws Exception {
        // The key spec takes the algorithm name from the Mac itself, so it matches the name the
        // provider resolved.
        mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
    }

    /**
     * XORs a single-character input with 39; any other length passes through unchanged.
     */
    private static char[] decrypt(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int i = 0;
            chars[i] ^= 39;
        }
        return chars;
    }

    /**
     * Character i is XORed with keyValue(i % 5), so the five keys repeat along the string; the
     * result is interned.
     */
    private static String decryptToString(char[] chars) {
        int i = 0;
        for (int len = chars.length; len > i; ++i) {
            char[] cArr = chars;
            int i2 = i;
            cArr[i2] = (char)(cArr[i2] ^ keyValue(i % 5));
        }
        return new String(chars).intern();
    }

    // XOR key for a position in the repeating cycle of five.
    private static int keyValue(int position) {
        switch (position) {
            case 0:
                return 97;
            case 1:
                return 85;
            case 2:
                return 74;
            case 3:
                return 98;
            default:
                return 39;
        }
    }
}
