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
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

/**
 * Codec for DSA public keys. Can load with specific provider defined in constructor.
 */
public class DsaPublicKeyCodec implements Codec<PublicKey> {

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
    public DsaPublicKeyCodec(String provider) {
        this.provider = provider;
    }

    /**
     * Writes DSA public key to output stream.
     *
     * @param key DSA public key.
     * @param stream output stream (not {@code null}).
     * 
     * @throws IOException in case of I/O related issues.
     */
    public void write(PublicKey key, OutputStream stream) throws IOException {
        try {
            DSAPublicKey dsaKey = (DSAPublicKey) key;
            DSAParams params = dsaKey.getParams();
            EncodedStringCodec.writeCharset(strings[1], strings[0], stream);
            LengthPrefixedBytesCodec.writeAllBigEndianPrefixed(params.getP().toByteArray(), stream);
            LengthPrefixedBytesCodec.writeAllBigEndianPrefixed(params.getQ().toByteArray(), stream);
            LengthPrefixedBytesCodec.writeAllBigEndianPrefixed(params.getG().toByteArray(), stream);
            LengthPrefixedBytesCodec.writeAllBigEndianPrefixed(dsaKey.getY().toByteArray(), stream);
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
    }

    /**
     * Reads DSA public key from input stream.
     *
     * @param stream input stream (not {@code null}).
     * @return DSA public key.
     * 
     * @throws IOException in case of I/O related issues.
     */
    public PublicKey read(InputStream stream) throws IOException {
        int c = RsaPublicKeyCodec.counter;
        try {
            checkHeader(EncodedStringCodec.readCharset(strings[0], stream));
            BigInteger p = new BigInteger(LengthPrefixedBytesCodec.readBigEndianPrefixed(stream));
            BigInteger q = new BigInteger(LengthPrefixedBytesCodec.readBigEndianPrefixed(stream));
            BigInteger g = new BigInteger(LengthPrefixedBytesCodec.readBigEndianPrefixed(stream));
            BigInteger y = new BigInteger(LengthPrefixedBytesCodec.readBigEndianPrefixed(stream));
            DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory factory = (c == 0) ? (ByteStrings.isNotEmpty(provider) ? KeyFactory.getInstance(strings[4], provider) : KeyFactory.getInstance(strings[4]))
                    : KeyFactory.getInstance(provider);
            PublicKey result = factory.generatePublic(spec);
            if (c != 0) Message.flag = !Message.flag;
            return result;
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
    }

    /**
     * Returns string with the provider value utilized to load DSA keys.
     * @return string provider.
     */
    public String toString() {
        return strings[3] + provider + '\'' + '}';
    }

    private void checkHeader(String headerString) throws IOException {
        if (!headerString.equals(strings[1])) {
            throw new IOException(strings[2] + headerString);
        }
    }

    // XOR-decodes a string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
