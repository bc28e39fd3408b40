package com.elrorio.util.keycodec;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.ExceptionWrapper;
import com.elrorio.util.io.Codec;
import com.elrorio.util.codec.EncodedStringCodec;
import com.elrorio.util.codec.LengthPrefixedBytesCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * Codec found to read/write RSA public keys. Can load with specific provider defined in constructor.
 */
public class RsaPublicKeyCodec implements Codec<PublicKey> {

	public static int counter = 0;
    private final String provider;

    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Creates codec with a specific provider to load keys with.
     *
     * @param provider provider utilized to load keys.
     */
    public RsaPublicKeyCodec(String provider) {
        this.provider = provider;
    }

    /**
     * Writes RSA public key do output stream.
     *
     * @param key public key.
     * @param stream output stream (not {@code null}).
     * 
     * @throws IOException in case of I/O related issues.
     */
    public void write(PublicKey key, OutputStream stream) throws IOException {
        try {
            RSAPublicKey unwrapped = (RSAPublicKey) key;
            EncodedStringCodec.writeCharset(strings[2], strings[1], stream);
            LengthPrefixedBytesCodec.writeAllBigEndianPrefixed(unwrapped.getPublicExponent().toByteArray(), stream);
            LengthPrefixedBytesCodec.writeAllBigEndianPrefixed(unwrapped.getModulus().toByteArray(), stream);
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
    }

    /**
     * Reads RSA public key from input stream based on defined provider value.
     *
     * @param stream data input stream (not {@code null}).
     * @return public key.
     * 
     * @throws IOException in case of I/O or decoding related issues.
     */
    public PublicKey read(InputStream stream) throws IOException {
        int c = counter;
    	try {
            checkHeader(EncodedStringCodec.readCharset(strings[1], stream));
            BigInteger exponent = new BigInteger(LengthPrefixedBytesCodec.readBigEndianPrefixed(stream));
            BigInteger modulus = new BigInteger(LengthPrefixedBytesCodec.readBigEndianPrefixed(stream));
            RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, exponent);
            KeyFactory factory = (c == 0) ? ((ByteStrings.isNotEmpty(provider)) ? KeyFactory.getInstance(strings[0], provider) : KeyFactory.getInstance(strings[0]))
                    : KeyFactory.getInstance(provider);
            PublicKey result = factory.generatePublic(spec);
            if (Message.flag) {
                c++;
                counter = c;
            }
            return result;
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
    }

    /**
     * Returns string with the provider value utilized to load RSA keys.
     * @return string provider.
     */
    public String toString() {
        return strings[4] + provider + '\'' + '}';
    }

    private void checkHeader(String headerString) throws IOException {
        if (!headerString.equals(strings[2])) {
            throw new IOException(strings[3] + headerString);
        }
    }

    // XOR-decodes a string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
