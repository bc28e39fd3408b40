/*
 * Stores a key pair as the raw encoding of its private key alone and rebuilds the whole pair on
 * load. getKeyPair reads the full file into a PKCS8EncodedKeySpec and tries the factory type in
 * keyStrings[1], then the one in keyStrings[0]. It then derives the public key from the private
 * key. The RSA branch takes the public exponent from the CRT key spec, and the DSA branch computes
 * g^x mod p. Because setKeyPair writes only the private key's bytes, the public half is recomputed
 * on every load.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class PKCS8KeyPairFile implements KeyPairImporter, KeyPairExporter {

    private String provider;

    protected File file;

    /**
     * Constructor
     */
    public PKCS8KeyPairFile(String provider, File file) {
        setProvider(provider);
        setFile(file);
    }

    /**
     * Constructor
     */
    public PKCS8KeyPairFile(File file) {
        this(null, file);
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String prov) {
        provider = prov;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized KeyPairRecord getKeyPair() throws IOException {
        // The buffer is sized from file.length(). A missing file reports length 0, and then the
        // FileInputStream constructor below throws FileNotFoundException.
        byte[] encodedKeyPair = new byte[(int) file.length()];
        FileInputStream stream = new FileInputStream(file);

        try {
            IOTools.read(encodedKeyPair, stream);

            KeyPair keyPair = restoreKeyPair(encodedKeyPair);
            // Null means neither algorithm produced a pair; the failure is reported with
            // keyStrings[3] as the message.
            if (keyPair == null) {
                throw new IOException(keyStrings[3]);
            }

            return new KeyPairRecord(keyPair);
        } finally {
            IOTools.close(stream);
        }
    }

    public synchronized void setKeyPair(KeyPairRecord keyPair) throws IOException {
        FileOutputStream stream = new FileOutputStream(file);

        try {
            // Only the private key's encoding is written, replacing the earlier contents;
            // getKeyPair rebuilds the public key from it.
            stream.write(keyPair.getPrivate().getEncoded());
        } finally {
            IOTools.close(stream);
        }
    }

    private KeyPair restoreKeyPair(byte[] encodedKeyPair)
            throws IOException {
        KeyPair keyPair;

        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(encodedKeyPair);
            keyPair = restoreKeyPair(spec, keyStrings[1]);
            if (keyPair == null) {
                keyPair = restoreKeyPair(spec, keyStrings[0]);
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }

        return keyPair;
    }

    /**
     * Returns null on any exception, and also when the factory yields a key of neither handled
     * algorithm. The caller can then try the other type.
     */
    private KeyPair restoreKeyPair(KeySpec spec, String type) {
        KeyPair keyPair;

        try {
            KeyFactory factory = StringTools.isValidString(provider) ? KeyFactory.getInstance(type, provider)
                    : KeyFactory.getInstance(type);

            PrivateKey privateKey = factory.generatePrivate(spec);
            // Branches on the algorithm the key reports, not on the requested type, so the casts
            // below always match the key.
            if (privateKey.getAlgorithm().equals(keyStrings[1])) {
                keyPair = new KeyPair(restoreRSAKey((RSAPrivateKey) privateKey, factory), privateKey);
            } else if (privateKey.getAlgorithm().equals(keyStrings[0])) {
                keyPair = new KeyPair(restoreDSAKey((DSAPrivateKey) privateKey, factory), privateKey);
            } else {
                keyPair = null;
            }
        } catch (Exception e) {
            keyPair = null;
        }

        return keyPair;
    }

    private PublicKey restoreRSAKey(RSAPrivateKey privateKey, KeyFactory factory)
            throws Exception {
        // The spec class named by keyStrings[2] is loaded on first use and cached in
        // rsaPrivateCrtKeySpecClass. getKeySpec must return an RSAPrivateCrtKeySpec for the cast
        // to hold. A key without CRT data makes it throw, and restoreKeyPair turns that into null.
        RSAPrivateCrtKeySpec keySpec = (RSAPrivateCrtKeySpec) factory.getKeySpec(privateKey, rsaPrivateCrtKeySpecClass == null ? rsaPrivateCrtKeySpecClass = classForName(
                keyStrings[2]) : rsaPrivateCrtKeySpecClass);

        // The public key is built from the private key's modulus and the public exponent carried
        // in the CRT spec.
        return factory.generatePublic(new RSAPublicKeySpec(privateKey.getModulus(), keySpec.getPublicExponent()));
    }

    private PublicKey restoreDSAKey(DSAPrivateKey privateKey, KeyFactory factory)
            throws Exception {
        DSAParams params = privateKey.getParams();
        // The DSA public value is y = g^x mod p. For example, with p = 23, g = 5 and x = 6: 5^6 =
        // 15625, and 15625 mod 23 = 8, so y = 8.
        BigInteger Y = params.getG().modPow(privateKey.getX(), params.getP());

        return factory.generatePublic(new DSAPublicKeySpec(Y, params.getP(), params.getQ(), params.getG()));
    }

    //// Constants ////
    static Class rsaPrivateCrtKeySpecClass;

    private static final String[] keyStrings = {unmaskString(maskString("")),
            unmaskString(maskString("")),
            unmaskString(maskString("")),
            unmaskString(maskString(""))};

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class becomes a NoClassDefFoundError with the ClassNotFoundException as
            // its cause. Being an Error, it passes through the catch (Exception) blocks in
            // restoreKeyPair and out of getKeyPair.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Splits a protected constant into characters, pre-masking single-character values.
    private static char[] maskString(String maskedString) {
        char[] characters = maskedString.toCharArray();

        if (characters.length == 1) {
            // A one-character constant is XORed with 55 here and again with the index-0 mask 57
            // below.
            characters[0] = (char) (characters[0] ^ 55);
        }

        return characters;
    }

    // Restores a protected constant by XOR-ing each character with a position-dependent value.
    private static String unmaskString(char[] characters) {
        char mask;
        for (int i = 0, j = characters.length; i < j; i++) {
            // For example, index 2 uses mask 43, and index 6 wraps to 6 % 5 = 1 and uses mask 89.
            switch (i % 5) {
                case 0:
                    mask = 57;
                    break;
                case 1:
                    mask = 89;
                    break;
                case 2:
                    mask = 43;
                    break;
                case 3:
                    mask = 50;
                    break;
                default:
                    mask = 55;
                    break;
            }

            characters[i] = (char) (characters[i] ^ mask);
        }

        return new String(characters).intern();
    }

}
