/*
 * Reads and writes a DSA key pair as the PKCS#8 encoding of its private key alone, and rebuilds
 * the public key from the private key's domain parameters on read. The static readKeyPair and
 * writeKeyPair do the work. The instance read and write delegate to them, and read passes the
 * provider held by the instance. Key factory names come from algorithmNames, which
 * _initalgorithmNames fills once during class initialisation.
 */
package com.elrorio.util.keys;

import com.elrorio.util.IoUtils;
import com.elrorio.util.ThrowableUtils;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.security.SecurityProviders;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Defines DSA {@link KeyPair} format.
 */
public class DsaKeyPairFormat implements StreamCodec<KeyPair> {

    /**
     * Provider that read hands to readKeyPair; null makes readKeyPair use KeyFactory's own
     * provider lookup.
     */
    private final Provider provider;
    /**
     * Entry 0 is the factory name used with an explicit provider; entry 1 is used without one.
     */
    private static final String[] algorithmNames = _initalgorithmNames(new String[2]);

    /**
     * Reads the key pair.
     *
     * @param anInput    An input stream.
     * @param aProvider  A security provider.
     */
    public static KeyPair readKeyPair(InputStream anInput, Provider aProvider)
            throws IOException
    {
        // The rest of the stream is read into memory and must hold a single PKCS#8 private key
        // encoding.
        byte[] bytes = IoUtils.toByteArray(anInput);

        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(bytes);

            KeyFactory keyFactory = null;
            try {
                if (aProvider != null)
                    keyFactory = KeyFactory.getInstance(algorithmNames[0], aProvider);
            } catch (Exception e) {
                // unwrap returns the exception unchanged. A failed lookup with a given provider
                // therefore reaches the outer catch as an IOException instead of falling back to
                // the default lookup.
                throw unwrap(e);
            }
            // Still null here only when no provider was given.
            if (keyFactory == null)
                keyFactory = KeyFactory.getInstance(algorithmNames[1]);

            DSAPrivateKey privateKey = (DSAPrivateKey)keyFactory.generatePrivate(spec);
            DSAParams dsp = privateKey.getParams();
            // The public value is y = g^x mod p. For example, p = 23, g = 5 and x = 6 give 5^6 =
            // 15625, and 15625 mod 23 = 8.
            BigInteger y = dsp.getG().modPow(privateKey.getX(), dsp.getP());
            PublicKey publicKey = keyFactory.generatePublic(new DSAPublicKeySpec(y, dsp.getP(), dsp.getQ(), dsp.getG()));

            return new KeyPair(publicKey, privateKey);
        } catch (Exception e) {
            // Every failure, such as malformed bytes or a non-DSA key failing the cast, is
            // reported as IOException.
            throw ThrowableUtils.toIOException(e);
        }
    }

    /**
     * Writes the key pair.
     *
     * @param pair        A key pair.
     * @param anOutput    An output stream.
     */
    public static void writeKeyPair(KeyPair pair, OutputStream anOutput)
        throws IOException
    {
        try {
            // Only the private key encoding is written, because readKeyPair derives the public key
            // again. If getEncoded returns null, write throws NullPointerException, which is
            // converted to IOException.
            anOutput.write(pair.getPrivate().getEncoded());
        } catch (Exception e) {
            throw ThrowableUtils.toIOException(e);
        }
    }

    /**
     * Creates a specific key pair format.
     */
    public static DsaKeyPairFormat create() {
        // A null provider sends readKeyPair to the default KeyFactory lookup.
        return new DsaKeyPairFormat(null);
    }

    /**
     * Creates a DSA key pair format.
     */
    public static DsaKeyPairFormat createDefault() {
        return new DsaKeyPairFormat(SecurityProviders.getDefaultProvider());
    }

    /**
     * Creates a specific key pair format.
     *
     * @param aProvider A provider.
     */
    public DsaKeyPairFormat(Provider aProvider) {
        provider = aProvider;
    }

    @Override
    public KeyPair read(InputStream anInput)
            throws IOException
    {
        return readKeyPair(anInput, provider);
    }

    @Override
    public void write(KeyPair pair, OutputStream anOutput)
            throws IOException
    {
        writeKeyPair(pair, anOutput);
    }

    // Decodes the length-prefixed, XOR-masked names from the encoded string.
    private static String[] _initalgorithmNames(String[] names) {
        String encoded = "";
        // Each pass takes chunkLength chars just after position. The char that follows the chunk
        // gives the next chunk length, and decoding stops once that position reaches the end of
        // encoded.
        int length = encoded.length(), chunkLength = 3, position = -1, count = 0;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0: mask = 57; break;
                    case 1: mask = 63; break;
                    case 2: mask = 30; break;
                    case 3: mask = 71; break;
                    case 4: mask = 107; break;
                    case 5: mask = 101; break;
                    default: mask = 38; break;
                }
                // Each char is XORed with 5 combined with a mask chosen by its index mod 7.
                chars[index] = (char) (chars[index] ^ (5 ^ mask));
            }
            // The names array needs a slot for every chunk, or this store throws
            // ArrayIndexOutOfBoundsException.
            names[count++] = new String(chars).intern();
            if ((position += chunkLength) < length) {
                chunkLength = encoded.charAt(position);
            } else {
                return names;
            }
        }
    }

    private static Exception unwrap(Exception y) {return y; }
}
