package com.elrorio.util.keys;

import com.elrorio.util.IoUtils;
import com.elrorio.util.io.ByteArrayResource;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.io.StreamIO;
import com.elrorio.util.security.SecurityProviders;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.Provider;

/**
 * Defines {@link KeyPair} format.
 */
public class KeyPairCodec
    implements StreamCodec<KeyPair> 
{

    private final Provider provider;

    /**
     * Reads the key pair.
     *
     * @param anInput    An input stream.
     * @param aProvider  A security provider.
     * @return A key pair.
     */
    public static KeyPair readKeyPair(InputStream anInput, Provider aProvider) throws IOException {
        byte[] bytes = IoUtils.toByteArray(anInput);
        return StreamIO.readFrom(new ByteArrayResource(bytes), new RsaKeyPairFormat(aProvider), new DsaKeyPairFormat(aProvider), new EcKeyPairFormat());
    }

    /**
     * Writes the key pair.
     *
     * @param pair       A key pair.
     * @param anOutput   An output stream. 
     */
    public static void writeKeyPair(KeyPair pair, OutputStream anOutput) throws IOException {
        ByteArrayResource anOutputArr =  new ByteArrayResource();
        StreamIO.writeTo(pair, anOutputArr, RsaKeyPairFormat.createDefault(), DsaKeyPairFormat.createDefault(), EcKeyPairFormat.create());
        anOutput.write(anOutputArr.getData());
    }

    /**
     * Creates a key pair format.
     *
     * @return A key pair format.
     */
    public static KeyPairCodec create() {
        return new KeyPairCodec(null);
    }

    /**
     * Creates a key pair format.
     *
     * @return A key pair format.
     */
    public static KeyPairCodec createDefault() {
        return new KeyPairCodec(SecurityProviders.getDefaultProvider());
    }

    /**
     * Ctor.
     *
     * @param aProvider A provider.
     */
    public KeyPairCodec(Provider aProvider) {
        provider = aProvider;
    }

    /**
     * Reads a key pair.
     *
     * @return A key pair.
     */
    @Override
    public KeyPair read(InputStream anInput) throws IOException {
        return readKeyPair(anInput, provider);
    }

    /**
     * Writes a key pair.
     */
    @Override
    public void write(KeyPair pair, OutputStream anOutput) throws IOException {
        writeKeyPair(pair, anOutput);
    }
}
