/*
 * Reads and writes public keys by delegating to RSA, DSA and EC codecs through StreamIO. Reading
 * passes this instance's provider to each codec, but writing always builds codecs with the default
 * provider, so the provider field affects only reading.
 */
package com.elrorio.util.keys;

import com.elrorio.util.IoUtils;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.io.StreamIO;
import com.elrorio.util.io.ByteArrayResource;
import com.elrorio.util.security.SecurityProviders;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Provider;
import java.security.PublicKey;

public class PublicKeyCodec2
implements
StreamCodec<PublicKey> {

    public static PublicKey readKey(InputStream input, Provider provider)
            throws IOException {
        // The whole stream is buffered in memory, so the codecs receive a ByteArrayResource
        // instead of the live stream.
        byte[] bytes = IoUtils.toByteArray(input);
        return StreamIO.readFrom(
                new ByteArrayResource(bytes),
                new RSAPublicKeyCodec(provider),
                new DsaPublicKeyFormat(provider),
                new ECPublicKeyCodec(provider));
    }

    public static void writeKey(PublicKey key, OutputStream output)
            throws IOException {
        ByteArrayResource resource = new ByteArrayResource();
        StreamIO.writeTo(key, resource,
                RSAPublicKeyCodec.createWithDefaultProvider(),
                DsaPublicKeyFormat.createDefault(),
                ECPublicKeyCodec.createWithDefaultProvider());
        // The output gets the bytes only after StreamIO has finished writing into the in-memory
        // resource.
        output.write(resource.getData());
    }

    public static PublicKeyCodec2 createDefault() {
        // The RSA and EC codecs treat a null provider by asking KeyFactory without naming a
        // provider.
        return new PublicKeyCodec2(null);
    }

    public static PublicKeyCodec2 createWithDefaultProvider() {
        return new PublicKeyCodec2(SecurityProviders.getDefaultProvider());
    }

    private final Provider provider;

    public PublicKeyCodec2(Provider provider) {
        this.provider = provider;
    }

    @Override
    public PublicKey read(InputStream input)
            throws IOException {
        return readKey(input, provider);
    }

    @Override
    public void write(PublicKey object, OutputStream output)
            throws IOException {
        writeKey(object, output);
    }
}
