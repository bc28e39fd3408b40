/*
 * Adapts a java.security.MessageDigest to the Digest interface, with every instance call forwarded
 * to the wrapped object, so its reset-after-digest behaviour carries over. Factory methods look up
 * an instance by algorithm name, with an optional provider given either by name or as an object. A
 * process-wide enabled flag, switched on at class load, is also kept here for other code in the
 * package to query.
 */
package com.elrorio.digest;

import com.elrorio.util.ArgChecks;

import java.security.MessageDigest;
import java.security.Provider;

/**
 * Wraps a J2SE MessageDigest
 */
public class MessageDigestHash
implements Digest {

    private final MessageDigest digest;
        private static final String prefix;

    public static MessageDigestHash createNamed(String digest, String provider)
    throws Exception {
        // While the flag is enabled, a null provider name lets any installed provider supply the
        // algorithm; otherwise only the named provider is asked, and getInstance throws if it is
        // not installed.
        return new MessageDigestHash(isDisabled() ? MessageDigest.getInstance(provider) : provider == null ? MessageDigest.getInstance(digest) : MessageDigest.getInstance(digest, provider));
    }

    public static MessageDigestHash createWithProvider(String digest, Provider provider)
    throws Exception {
        // A null Provider object falls back to searching all installed providers for the
        // algorithm.
        return new MessageDigestHash(provider == null ? MessageDigest.getInstance(digest) : MessageDigest.getInstance(digest, provider));
    }

    public MessageDigestHash(MessageDigest digest) {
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
    public Digest update(byte input) {
        digest.update(input);
        return this;
    }

    @Override
    public Digest update(byte[] input) {
        digest.update(input);
        return this;
    }

    @Override
    public Digest update(byte[] input, int offset, int length) {
        digest.update(input, offset, length);
        return this;
    }

    @Override
    public byte[] digest() {
        // MessageDigest.digest also resets the wrapped instance, which matches the other Digest
        // implementations that reset after finishing.
        return digest.digest();
    }

    @Override
    public byte[] digest(byte[] input) {
        return digest.digest(input);
    }

    @Override
    public byte[] digest(byte[] input, int offset, int length) {
        // This goes through this class's update, so the slice is added to any earlier input before
        // finishing.
        update(input, offset, length);
        return digest.digest();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        return result.append(prefix).append(digest.getAlgorithm()).append('}').toString();
    }

    /**
     * This is a single static switch with no per-instance copy; the static block turns it on, and
     * other classes in this package read it through isDisabled.
     */
    private static boolean enabled;

    public static void setEnabled(boolean state) {
        enabled = state;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDisabled() {
        return !isEnabled();
    }

    static {
        setEnabled(true);
        // decodes the toString prefix
        char[] xor = "".toCharArray();
        // Each character is XORed with 116 combined with a key that cycles every seven positions,
        // and the result becomes the prefix used by toString.
        for (int i = 0; i < xor.length; i++) xor[i] ^= 116 ^ (i % 7 == 0 ? 36 : i % 7 == 1 ? 21 : i % 7 == 2 ? 62 : i % 7 == 3 ? 25 : i % 7 == 4 ? 36 : i % 7 == 5 ? 77 : 36);
        prefix = new String(xor).intern();
    }
}
