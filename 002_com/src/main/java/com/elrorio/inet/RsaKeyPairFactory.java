/*
 * Builds a DsaKeyPair from a KeyDocument by parsing its public and private byte blocks into RSA
 * key specs. Each block starts with a type name that must equal keyTypeName, ignoring case,
 * followed by big integers in a fixed order. algorithmName serves both as the reported format name
 * and as the algorithm given to the resulting key pair.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * <code>RsaKeyPairFactory</code> loads a <code>DsaKeyPair</code> object from RSA key data.
 *
 */
public final class RsaKeyPairFactory extends AbstractKeyLoader {
    /**
     * Key algorithm.
     */
    private final static String algorithmName;
    /**
     * Key type name expected at the start of the key data.
     */
    private final static String keyTypeName;

    static {
        // Both names are decoded in the static initializer, before any method can read them.
        algorithmName = decode(toChars(""));
        keyTypeName = decode(toChars(""));
    }

    /**
     * Message passed to Assert.isTrue when a block's type name does not match.
     */
    private static final String label = decode(toChars(""));

    protected String getFormatName() {
        return algorithmName;
    }

    /**
     * The public block is parsed before the private one. A failure in either propagates before any
     * key pair is built.
     */
    protected DsaKeyPair openExtractor(final KeyDocument keyDocument) throws IOException {
        // Parse document from encoded form
        RSAPublicKeySpec publicKeySpec = parseDocument(keyDocument.getPublicKeyBytes());
        RSAPrivateKeySpec privateKeySpec = parsePrivateKey(keyDocument.getPrivateKeyBytes());
        return new DsaKeyPair(algorithmName, publicKeySpec, privateKeySpec);
    }

    /**
     * Public layout is type name, then e, then n. RSAPublicKeySpec takes them as (n, e), so the
     * read order and the constructor order differ.
     */
    private RSAPublicKeySpec parseDocument(byte[] bytes) throws IOException {
        DataReader3 dataStream = new DataReader3(new ByteArrayInputStream(bytes));

        String name = dataStream.readString();
        // The match ignores case, so the type name is accepted in any letter case.
        Assert.isTrue(keyTypeName.equalsIgnoreCase(name), label);
        BigInteger e = dataStream.readBigInteger();
        BigInteger n = dataStream.readBigInteger();

        return new RSAPublicKeySpec(n, e);
    }

    /**
     * Private layout is type name, n, one further big integer, then d.
     */
    private RSAPrivateKeySpec parsePrivateKey(byte[] bytes) throws IOException {
        DataReader3 dataStream = new DataReader3(new ByteArrayInputStream(bytes));

        String name = dataStream.readString();
        Assert.isTrue(keyTypeName.equalsIgnoreCase(name), label);
        BigInteger n = dataStream.readBigInteger();
        // This value is read only to move the stream to d. Only n and d go into the spec.
        dataStream.readBigInteger();
        BigInteger d = dataStream.readBigInteger();

        return new RSAPrivateKeySpec(n, d);
    }

    /**
     * Converts a masked constant to characters, adjusting single-character values.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    /**
     * Decodes a masked string constant.
     */
    private static String decode(char[] chars) {
        // Each char is XORed with a key chosen by its index modulo 5; index 4 gives the default
        // key 102.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
