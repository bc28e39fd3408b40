/*
 * Encodes an RSA public key in the SSH layout of a type label followed by the exponent and the
 * modulus, and decodes that layout back into a PublicKey. Each field is length-prefixed through
 * PrefixedStringCodec or PrefixedByteArrayCodec, and reading checks the label before it parses any
 * number. Reads use the construction-time provider, or the provider-less KeyFactory lookup when
 * that provider is null.
 */
package com.elrorio.util.keys;

import com.elrorio.util.ThrowableUtils;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.serial.PrefixedByteArrayCodec;
import com.elrorio.util.serial.PrefixedStringCodec;
import com.elrorio.util.security.CryptoProviders;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * <pre>
 * SSH-format RSA public key:
 *
 * string  key type
 * mpint   e
 * mpint   n
 * </pre>
 */
public class RsaPublicKeyFormat implements StreamCodec<PublicKey> {

    /**
     * Index 0 is the key type label written to and expected in the stream, index 1 the KeyFactory
     * algorithm, and index 2 the prefix of the mismatch error message.
     */
    private static final String[] labels = new String[] {
            "",
            "",
            ""
    };

    private final Provider provider;

    public RsaPublicKeyFormat(Provider provider) {
        this.provider = provider;
    }

    @Override
    public void write(PublicKey holder, OutputStream stream) throws IOException {
        writePublicKey(holder, stream);
    }

    @Override
    public PublicKey read(InputStream stream) throws IOException {
        return readPublicKey(stream, provider);
    }

    /**
     * Writes public key into target in the SSH format.
     *
     * <pre>
     * SSH-format public key
     *
     * string  key type
     * mpint   e
     * mpint   n
     * </pre>
     *
     * <b>Warning: must not close original stream!</b>
     *
     * @param stream must not be close at the end of this call
     */
    public static void writePublicKey(PublicKey holder, OutputStream stream) throws IOException {
        try {
            // Any key that is not RSA fails this cast and is rethrown as an IOException.
            final RSAPublicKey publicKey = (RSAPublicKey) holder;
            PrefixedStringCodec.writeString(labels[0], StandardCharsets.US_ASCII, stream);
            // BigInteger.toByteArray gives minimal big-endian two's complement, which matches the
            // mpint rule. For example, e = 65537 becomes 01 00 01, and a modulus whose top bit is
            // set gains a leading 00 byte so it stays positive.
            PrefixedByteArrayCodec.writeBytes(publicKey.getPublicExponent().toByteArray(), stream);
            PrefixedByteArrayCodec.writeBytes(publicKey.getModulus().toByteArray(), stream);
        } catch (Throwable e) {
            // Because Throwable is caught, even errors raised while writing reach the caller as an
            // IOException.
            throw ThrowableUtils.toIOException(e);
        }
    }


    /**
     * Reads public key from SSH format data.
     */
    public static PublicKey readPublicKey(InputStream stream, Provider provider) throws IOException {
        try {
            String type = PrefixedStringCodec.readString(StandardCharsets.US_ASCII, stream);
            // The label is checked before any number is read, so a stream holding another key type
            // is rejected without consuming its numeric fields.
            expectLabel(type);
            // The bytes are read as two's complement, so the leading 00 written for a high-bit
            // value keeps it positive. An empty field makes the BigInteger constructor throw,
            // which becomes an IOException.
            BigInteger exponent = new BigInteger(PrefixedByteArrayCodec.readBytes(stream));
            BigInteger modulus = new BigInteger(PrefixedByteArrayCodec.readBytes(stream));
            // The stream holds the exponent before the modulus, but this constructor takes the
            // modulus first.
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
            KeyFactory keyFactory = provider != null
                    ? KeyFactory.getInstance(labels[1], provider)
                    : KeyFactory.getInstance(labels[1]);
            return keyFactory.generatePublic(keySpec);

        } catch (Throwable e) {
            throw ThrowableUtils.toIOException(e);
        }
    }

    private static void expectLabel(String type) throws IOException {
        if (!type.equals(labels[0])) {
            // The message appends the label actually received after the fixed prefix.
            throw new IOException(labels[2] + type);
        }
    }

    /**
     * Uses the provider-less KeyFactory lookup when reading.
     */
    public static RsaPublicKeyFormat create() {
        return new RsaPublicKeyFormat(null);
    }

    public static RsaPublicKeyFormat createWithDefaultProvider() {
        return new RsaPublicKeyFormat(CryptoProviders.getDefaultProvider());
    }
}
