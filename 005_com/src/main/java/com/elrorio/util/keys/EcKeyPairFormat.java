/*
 * Reads and writes an elliptic-curve key pair as the PKCS#8 encoding of its private key, and
 * rebuilds the public point on read. It uses the default security provider and BouncyCastle's EC
 * key and spec types. The instance read and write simply call the static methods, and the class
 * keeps no state.
 */
package com.elrorio.util.keys;

import com.elrorio.util.IoUtils;
import com.elrorio.util.ThrowableUtils;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.security.SecurityProviders;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;

/**
 *  Defines Elliptic Curve {@link KeyPair} format.
 */
public class EcKeyPairFormat implements StreamCodec<KeyPair> {

    /**
     * Algorithm name that readKeyPair passes to KeyFactory.getInstance together with the default
     * provider.
     */
    private static final String algorithm = "";

    /**
     * Reads the key pair.
     *
     * @param anInput An input stream.
     */
    public static KeyPair readKeyPair(InputStream anInput)
        throws IOException
    {
        byte[] bytes = IoUtils.toByteArray(anInput);

        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(bytes);

            // The provider must yield BouncyCastle ECPrivateKey objects, or the cast on the next
            // line throws and is reported as IOException.
            KeyFactory keyFactory = KeyFactory.getInstance(algorithm, SecurityProviders.getDefaultProvider());
            ECPrivateKey privateKey = (ECPrivateKey) keyFactory.generatePrivate(spec);
            // The parameters are taken through BouncyCastle's ECPrivateKeySpec, whose
            // ECParameterSpec gives the generator as a point with multiply.
            ECParameterSpec params = keyFactory.getKeySpec(privateKey, ECPrivateKeySpec.class).getParams();
            // The public point is Q = d·G, the curve generator multiplied by the private scalar d.
            ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(params.getG().multiply(privateKey.getD()), params);
            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

            return new KeyPair(publicKey, privateKey);
        } catch (Exception e) {
            // A missing key, malformed bytes or a cast failure are all reported as IOException.
            throw ThrowableUtils.toIOException(e);
        }
    }

    /**
     * Writes the key pair.
     *
     * @param pair        A key pair.
     * @param anOutput    An output stream.
     */
    public static void writeKeyPair(KeyPair pair, OutputStream anOutput)
        throws IOException
    {
        try {
            // Only the private encoding is written; readKeyPair recomputes the public point. A
            // null encoding causes NullPointerException, which becomes IOException.
            anOutput.write(pair.getPrivate().getEncoded());
        } catch (Exception e) {
            throw ThrowableUtils.toIOException(e);
        }
    }

    /**
     * Creates EC key pair format.
     */
    public static EcKeyPairFormat create() {return new EcKeyPairFormat();}

    @Override
    public KeyPair read(InputStream anInput)
            throws IOException
    {
        // The instance holds no provider, so reading always goes through the default provider.
        return EcKeyPairFormat.readKeyPair(anInput);
    }

    @Override
    public void write(KeyPair pair, OutputStream anOutput)
            throws IOException
    {
        EcKeyPairFormat.writeKeyPair(pair, anOutput);
    }
}
