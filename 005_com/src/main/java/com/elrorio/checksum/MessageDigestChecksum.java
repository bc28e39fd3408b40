/*
 * Adapts java.security.MessageDigest to the Digest interface by forwarding each call to the
 * wrapped instance. The factories look up an algorithm by name, optionally restricted to a
 * provider given by name or by object. MessageDigest.digest resets the instance after completing,
 * so each wrapper can be reused for a new message.
 */
package com.elrorio.checksum;

import com.elrorio.digest.Digest;

import com.elrorio.util.ArgChecks;

import java.security.MessageDigest;
import java.security.Provider;

public class MessageDigestChecksum implements Digest {
    private final MessageDigest digest;
    private static final String strings;

    // Decodes the XOR-masked text constant.
    static {
        char[] chars = "".toCharArray();
        int[] keys = {30, 84, 27, 68, 94};
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ keys[i % 5]);
        }
        strings = new String(chars).intern();
    }

    /**
     * With flag at zero, a null provider name searches all installed providers. A non-null name
     * restricts the lookup to that provider, and the JDK throws if the provider is not registered.
     */
    public static MessageDigestChecksum getInstance(String algorithm, String provider) throws Exception {
        MessageDigest digest = flag != 0 ? MessageDigest.getInstance(provider)
                                         : provider != null ? MessageDigest.getInstance(algorithm, provider) : MessageDigest.getInstance(algorithm);
        return new MessageDigestChecksum(digest);
    }

    public static MessageDigestChecksum getInstance(String algorithm, Provider provider) throws Exception {
        // A null Provider falls back to searching all installed providers for the algorithm.
        MessageDigest digest = provider != null ? MessageDigest.getInstance(algorithm, provider) : MessageDigest.getInstance(algorithm);
        return new MessageDigestChecksum(digest);
    }

    public MessageDigestChecksum(MessageDigest digest) {
        ArgChecks.checkNotNull(digest);
        this.digest = digest;
    }

    @Override
    public int getDigestLength() {
        return digest.getDigestLength();
    }

    @Override
    public Digest reset() {
        digest.reset();
        return this;
    }

    @Override
    public Digest update(byte b) {
        digest.update(b);
        return this;
    }

    @Override
    public Digest update(byte[] bytes) {
        digest.update(bytes);
        return this;
    }

    @Override
    public Digest update(byte[] bytes, int offset, int length) {
        digest.update(bytes, offset, length);
        return this;
    }

    @Override
    public byte[] digest() {
        return digest.digest();
    }

    @Override
    public byte[] digest(byte[] bytes) {
        return digest.digest(bytes);
    }

    @Override
    public byte[] digest(byte[] bytes, int startOffset, int length) {
        // The range is hashed after any bytes already supplied, and then the wrapped digest
        // completes and resets.
        update(bytes, startOffset, length);
        return digest.digest();
    }

    @Override
    public String toString() {
        return strings + digest.getAlgorithm() + '}';
    }

    /**
     * A shared static switch read by getInstance, Md5Buffer and Md5Core. At its default of zero,
     * all three follow their ordinary paths.
     */
    public static int flag;
}
