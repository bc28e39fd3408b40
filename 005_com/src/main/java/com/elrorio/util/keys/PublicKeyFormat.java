/*
 * Reads or writes an SSH-format public key whose algorithm is not known beforehand by giving
 * StreamIO one RSA and one DSA public-key codec, with RSA listed first. The instance provider
 * applies only to reading, since writing always uses null-provider codecs.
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
import java.security.Provider;
import java.security.PublicKey;

/**
 * SSH-format RSA/DSA public key.
 */
public class PublicKeyFormat implements StreamCodec<PublicKey> {

    /**
     * May be null; it is forwarded to both codecs on read.
     */
    private final Provider provider;

    public PublicKeyFormat(Provider provider) {
        this.provider = provider;
    }

    @Override
    public PublicKey read(InputStream stream) throws IOException {
        return readPublicKey(stream, provider);
    }

    @Override
    public void write(PublicKey holder, OutputStream stream) throws IOException {
        writePublicKey(holder, stream);
    }

    /**
     * Reads either RSA or DSA public key from it source data.
     */
    public static PublicKey readPublicKey(InputStream stream, Provider provider) throws IOException {
        // Reads the whole stream up front so the bytes can be offered through a ByteArrayResource.
        byte[] array = IoUtils.toByteArray(stream);
        return StreamIO.readFrom(new ByteArrayResource(array),
                new RsaPublicKeyFormat(provider),
                new DsaPublicKeyFormat(provider));
    }

    /**
     * Writes either RSA or DSA public key into target in its SSH format.
     */
    public static void writePublicKey(PublicKey holder, OutputStream stream) throws IOException {
        // Writes into memory first, so a failure inside StreamIO.writeTo leaves the target stream
        // untouched.
        ByteArrayResource src = new ByteArrayResource();
        StreamIO.writeTo(holder, src, RsaPublicKeyFormat.create(), DsaPublicKeyFormat.create());
        // The target stream stays open after the copy.
        stream.write(src.getData());
    }

    public static PublicKeyFormat create() {
        return new PublicKeyFormat(null);
    }

    /**
     * Binds reading to whatever CryptoProviders.getDefaultProvider() returns.
     */
    public static PublicKeyFormat createWithDefaultProvider() {
        return new PublicKeyFormat(CryptoProviders.getDefaultProvider());
    }
}
