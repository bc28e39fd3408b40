/*
 * Reads or writes a private key pair whose algorithm is not known beforehand by handing StreamIO
 * one RSA and one DSA private-key codec, with RSA listed first. Reading uses the instance's
 * provider, but writing always uses codecs built with a null provider.
 */
package com.elrorio.util.keys;

import com.elrorio.util.IoUtils;
import com.elrorio.util.io.ByteArrayResource;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.io.StreamIO;
import com.elrorio.util.security.CryptoProviders;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.Provider;

/**
 * PKCS#8-format RSA/DSA private key.
 */
public class KeyPairFormat2 implements StreamCodec<KeyPair> {

    public static int count;

    /**
     * Passed to both codecs when reading and ignored when writing.
     */
    private final Provider provider;
    public static int counter;

    public KeyPairFormat2(Provider provider) {
        this.provider = provider;
    }

    @Override
    public KeyPair read(InputStream stream) throws IOException {
        return readKeyPair(stream, provider);
    }

    @Override
    public void write(KeyPair holder, OutputStream stream) throws IOException {
        writeKeyPair(holder, stream);
    }

    /**
     * Reads either RSA or DSA private key from source data.
     */
    public static KeyPair readKeyPair(InputStream stream, Provider provider) throws IOException {
        // Buffers the entire input so it can be wrapped as a ByteArrayResource for
        // StreamIO.readFrom.
        final byte[] array = IoUtils.toByteArray(stream);
        return StreamIO.readFrom(new ByteArrayResource(array),
                new RsaPrivateKeyFormat(provider),
                new DsaPrivateKeyFormat(provider));
    }

    /**
     * Write either RSA or DSA private key from keypair into target
     */
    public static void writeKeyPair(KeyPair holder, OutputStream stream) throws IOException {
        // Output goes to an in-memory resource first, so if StreamIO.writeTo throws, nothing
        // reaches the target stream.
        ByteArrayResource src = new ByteArrayResource();
        StreamIO.writeTo(holder, src, RsaPrivateKeyFormat.create(), DsaPrivateKeyFormat.create());
        // Copies the buffered bytes in one write and does not flush or close the target stream.
        stream.write(src.getData());
    }

    /**
     * The codecs built by this instance use the provider-less KeyFactory lookup when reading.
     */
    public static KeyPairFormat2 create() {
        return new KeyPairFormat2(null);
    }

    public static KeyPairFormat2 createWithDefaultProvider() {
        return new KeyPairFormat2(CryptoProviders.getDefaultProvider());
    }
}
