/*
 * Decodes a PKCS#8 RSA private key into a KeyPair and builds the matching public key from the
 * public exponent in the key's CRT form. It also writes a KeyPair back as the private key's
 * encoding. The instance methods delegate to the static ones, and reading uses the
 * construction-time provider, or the provider-less KeyFactory lookup when that provider is null.
 */
package com.elrorio.util.keys;

import com.elrorio.util.ThrowableUtils;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.security.CryptoProviders;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * PKCS#8-format RSA private key; the public key is derived from it when reading.
 */
public class RsaPrivateKeyFormat implements StreamCodec<KeyPair> {

    /**
     * Algorithm name used for the KeyFactory lookup that builds both keys.
     */
    private static final String algorithm = "";

    private final Provider provider;

    public RsaPrivateKeyFormat(Provider provider) {
        this.provider = provider;
    }

    @Override
    public KeyPair read(InputStream stream) throws IOException {
        return readPrivateKey(stream, provider);
    }

    @Override
    public void write(KeyPair holder, OutputStream stream) throws IOException {
        writePrivateKey(holder, stream);
    }

    /**
     * Reads PKCS#8-format private key from it source data.
     */
    public static KeyPair readPrivateKey(InputStream stream, Provider provider) throws IOException {
        // Consumes the entire stream before parsing, so a failed parse still leaves the stream
        // read to its end.
        final byte[] encodedPrivateKey = IoUtils.toByteArray(stream);
        try {
            PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(encodedPrivateKey);
            KeyFactory keyFactory = provider != null
                    ? KeyFactory.getInstance(algorithm, provider)
                    : KeyFactory.getInstance(algorithm);
            // A key that is not RSA fails this cast and reaches the caller as an IOException
            // through the catch.
            RSAPrivateKey privKey = (RSAPrivateKey) keyFactory.generatePrivate(privateKeySpec);
            // RSAPrivateKey exposes only the modulus and the private exponent, so the CRT spec is
            // requested to obtain the public exponent. If the provider cannot produce that spec,
            // getKeySpec throws and the read fails.
            RSAPrivateCrtKeySpec privKeySpec = keyFactory.getKeySpec(privKey, RSAPrivateCrtKeySpec.class);
            // The public key reuses the private key's modulus; for example, n = 3233 with public
            // exponent 17 gives the public key (3233, 17).
            RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(privKey.getModulus(), privKeySpec.getPublicExponent());
            PublicKey pub = keyFactory.generatePublic(pubKeySpec);
            return new KeyPair(pub, privKey);
        } catch (Exception e) {
            // All checked and runtime failures above are funnelled into a single IOException.
            throw ThrowableUtils.toIOException(e);
        }
    }

    /**
     * Writes private key into PKCS#8-formatted data.
     * <b>Warning: must not close original stream!</b>
     *
     * @param stream must not be close at the end of this call
     */
    public static void writePrivateKey(KeyPair holder, OutputStream stream) throws IOException {
        try {
            // Only the private key's encoding is written, because readPrivateKey rederives the
            // public half. A null holder, or a key whose getEncoded returns null, fails inside the
            // try and is rethrown as an IOException.
            final PrivateKey key = holder.getPrivate();
            stream.write(key.getEncoded());
        } catch (Exception e) {
            throw ThrowableUtils.toIOException(e);
        }
    }

    /**
     * Uses the provider-less KeyFactory lookup.
     */
    public static RsaPrivateKeyFormat create() {
        return new RsaPrivateKeyFormat(null);
    }

    public static RsaPrivateKeyFormat createWithDefaultProvider() {
        return new RsaPrivateKeyFormat(CryptoProviders.getDefaultProvider());
    }
}
