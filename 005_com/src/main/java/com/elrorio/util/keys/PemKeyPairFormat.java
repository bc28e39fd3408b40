package com.elrorio.util.keys;

import com.elrorio.util.Base64Format;
import com.elrorio.util.ThrowableUtils;
import com.elrorio.util.io.ByteSliceInputStream;
import com.elrorio.util.io.GrowableByteArrayOutputStream;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.security.SecurityProviders;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Provider;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

/**
 * Defines PEM {@link KeyPair} format.
 */
public class PemKeyPairFormat implements StreamCodec<KeyPair> {

    private final Provider provider;
    private static final String pemFormat = "";

    /**
     * Reads the key pair.
     *
     * @param anInput    An input stream.
     * @param aProvider  A security provider.
     */
    public static KeyPair readPem(InputStream anInput, Provider aProvider)
            throws IOException
    {
        try {
            PemObject po = new PemReader(new InputStreamReader(anInput, StandardCharsets.US_ASCII)).readPemObject();
            byte[] bytes = po.getContent();
            return KeyPairCodec.readKeyPair(new ByteSliceInputStream(bytes), aProvider);
        } catch (Exception e) {
            throw ThrowableUtils.toIOException(e);
        }
    }

    /**
     * Writes the key pair.
     *
     * @param pair        A key pair.
     * @param anOutput    An output stream.
     */
    public static void writePem(KeyPair pair, OutputStream anOutput)
        throws IOException
    {
        GrowableByteArrayOutputStream out = new GrowableByteArrayOutputStream();
        KeyPairCodec.writeKeyPair(pair, out);
        String encodedKeyPair = Base64Format.formatData(out.toByteArray(), 72);
        anOutput.write(String.format(pemFormat, encodedKeyPair).getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Creates a specific key pair format.
     */
    public static PemKeyPairFormat create() {
        return new PemKeyPairFormat(null);
    }

    /**
     * Creates a key pair format.
     */
    public static PemKeyPairFormat createDefault() {
        return new PemKeyPairFormat(SecurityProviders.getDefaultProvider());
    }

    /**
     * Creates a specific key pair format.
     *
     * @param aProvider A provider.
     */
    public PemKeyPairFormat(Provider aProvider) {
        provider = aProvider;
    }

    @Override
    public KeyPair read(InputStream anInput)
            throws IOException
    {
        return readPem(anInput, provider);
    }

    @Override
    public void write(KeyPair pair, OutputStream anOutput)
            throws IOException
    {
        writePem(pair, anOutput);
    }
}
