/*
 * Writes a DSA public key as a US-ASCII header followed by the length-framed bytes of p, q, g and
 * y, and reads that layout back through a KeyFactory. The static writePublicKey and readPublicKey
 * hold the logic. The instance write and read delegate to them, and read supplies the instance's
 * provider. The reader consumes fields in the order they were written, and checkHeader rejects a
 * mismatched header before any number is parsed. Header text, error prefix and factory names all
 * come from algorithmNames, which is filled at class initialisation.
 */
package com.elrorio.util.keys;

import com.elrorio.util.ThrowableUtils;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.codec.ByteArraySerializer;
import com.elrorio.util.codec.StringSerializer;
import com.elrorio.util.security.SecurityProviders;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

/**
 * Defines DSA {@link PublicKey} format.
 */
public class DsaPublicKeyFormat implements StreamCodec<PublicKey> {

    private final Provider provider;
      /**
       * Entry 3 is the header that is written and entry 1 the header expected on read. Entry 2 is
       * the error message prefix. Entry 4 is the factory name used with a provider and entry 0 the
       * one used without. A written stream passes checkHeader only if entries 3 and 1 hold the
       * same text.
       */
      private static final String[] algorithmNames = _initalgorithmNames(new String[5]);

    /**
     * Writes the public key.
     *
     * @param key        A public key.
     * @param anOutput  An output stream.
     */
    public static void writePublicKey(PublicKey key, OutputStream anOutput) 
        throws IOException 
    {
        try {
            // A key that is not a DSAPublicKey throws ClassCastException here, which is reported
            // as IOException.
            DSAPublicKey dsaPublicKey = (DSAPublicKey)key;
            DSAParams dsaParams = dsaPublicKey.getParams();
            StringSerializer.writeString(algorithmNames[3], StandardCharsets.US_ASCII, anOutput);
            // toByteArray is two's complement and adds a sign byte when the top bit is set. For
            // example, 128 is written as 0x00 0x80, so new BigInteger on read yields 128 and not
            // -128.
            ByteArraySerializer.writeBytes(dsaParams.getP().toByteArray(), anOutput);
            ByteArraySerializer.writeBytes(dsaParams.getQ().toByteArray(), anOutput);
            ByteArraySerializer.writeBytes(dsaParams.getG().toByteArray(), anOutput);
            ByteArraySerializer.writeBytes(dsaPublicKey.getY().toByteArray(), anOutput);
        } catch (Exception e) {
            throw ThrowableUtils.toIOException(e);
        }
    }

    /**
     * Reads the public key.
     *
     * @param anInput     An input stream.
     * @param aProvider   A security provider.
     *
     * @return A public key.
     */
    public static PublicKey readPublicKey(InputStream anInput, Provider aProvider) 
        throws IOException
    {
        try {
            String type = StringSerializer.readString(StandardCharsets.US_ASCII, anInput);
            // The header is checked first, so a foreign stream fails after only its header has
            // been consumed.
            checkHeader(type);
            BigInteger p = new BigInteger(ByteArraySerializer.readBytes(anInput));
            BigInteger q = new BigInteger(ByteArraySerializer.readBytes(anInput));
            BigInteger g = new BigInteger(ByteArraySerializer.readBytes(anInput));
            BigInteger y = new BigInteger(ByteArraySerializer.readBytes(anInput));
            // DSAPublicKeySpec takes y first and then p, q, g, which differs from the stream
            // order.
            DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p, q, g);
             KeyFactory keyFactory = null;
            try {
                if (aProvider != null)
                    keyFactory = KeyFactory.getInstance(algorithmNames[4], aProvider);
            } catch (Exception e) {
                // The exception is rethrown unchanged, so a failed provider lookup becomes an
                // IOException and does not fall back to algorithmNames[0].
                throw unwrap(e);
            }
            // Still null here only when no provider was given.
            if (keyFactory == null)
                keyFactory = KeyFactory.getInstance(algorithmNames[0]);

            return keyFactory.generatePublic(spec);
        } catch (Exception e) {
            throw ThrowableUtils.toIOException(e);
        }
    }

    private static void checkHeader(String type) throws IOException{
        try {
              // The error message is the prefix in algorithmNames[2] with the received type
              // appended. A null type raises NullPointerException instead, which readPublicKey's
              // outer catch converts.
              if (!type.equals(algorithmNames[1])) {
                   throw new IOException(algorithmNames[2] + type);
             }
        } catch (IOException e) {throw (IOException) unwrap(e);}
    }

    /**
     * Creates specific public key format.
     *
     * @return A public key format.
     */
    public static DsaPublicKeyFormat create() {
        return new DsaPublicKeyFormat(null);
    }

    /**
     * Creates a default public key format.
     *
     * @return A public key format.
     */
    public static DsaPublicKeyFormat createDefault() {
        return new DsaPublicKeyFormat(SecurityProviders.getDefaultProvider());
    }

    /**
     * Ctor.
     *
     * @param aProvider A security provider.
     */
    public DsaPublicKeyFormat(Provider aProvider) {
        // A null provider makes read use the default KeyFactory lookup.
        provider = aProvider;
    }

    @Override
    public void write(PublicKey key, OutputStream anOutput)
            throws IOException
    {
        writePublicKey(key, anOutput);
    }

    @Override
    public PublicKey read(InputStream anInput)
            throws IOException
    {
        return readPublicKey(anInput, provider);
    }

    // Decodes the length-prefixed, XOR-masked names; the names come from two encoded strings.
    private static String[] _initalgorithmNames(String[] names){
            String encoded = "";
            // The first string is decoded with key 80 and a first chunk length of 3. Each later
            // chunk length is taken from the char that follows the previous chunk.
            int length = encoded.length(), chunkLength = 3, position = -1, count = 0;
            int key = 80;
            boolean secondPart = false;
            while (true) {
                position++;
                char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0: mask = 94; break;
                        case 1: mask = 3; break;
                        case 2: mask = 6; break;
                        case 3: mask = 81; break;
                        case 4: mask = 44; break;
                        case 5: mask = 40; break;
                        default: mask = 81; break;
                    }
                    // Each char is XORed with key combined with a mask chosen by its index mod 7.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                // Chunks from both strings fill the same array in sequence, so it needs room for
                // all of them, five here.
                names[count++] = new String(chars).intern();
                if ((position += chunkLength) < length) {
                    chunkLength = encoded.charAt(position);
                } else if (secondPart) {
                    return names;
                } else {
                    // When the first string is used up, decoding restarts on a second string with
                    // chunk length 7 and key 49. Using up the second string returns the array.
                    encoded = "";
                    length = encoded.length();
                    chunkLength = 7;
                    position = -1;
                    key = 49;
                    secondPart = true;
                }
            }
        }

    private static Exception unwrap(Exception y) {return y;}

}
