package com.elrorio.util.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Writes and reads the encoded keys of a <code>KeyPair</code>
 * to and from data streams.
 */
public class KeyPairMapAssembler$KeyPairAssembler {
    private static final String[] algorithms = new String[]{
            decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

    public static void write(KeyPair pair, OutputStream out) throws IOException {
        Data.writeValue(pair.getPublic().getEncoded(), out);
        Data.writeValue(pair.getPrivate().getEncoded(), out);
    }

    public static KeyPair read(InputStream in) throws IOException {
        PublicKey pub = restorePublicKey(Data.readValue(in));
        PrivateKey priv = restorePrivateKey(Data.readValue(in));
        return new KeyPair(pub, priv);
    }

    private static PublicKey restorePublicKey(byte[] data) throws IOException {
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(data);
            PublicKey pub = generateKey(keySpec, algorithms[0]);
            if (pub == null) {
                pub = generateKey(keySpec, algorithms[1]);
            }
            return pub;
        } catch (Exception exc) {
            throw new IOException(exc.getMessage());
        }
    }

    private static PublicKey generateKey(KeySpec keySpec, String algorithm) {
        try {
            return KeyFactory.getInstance(algorithm).generatePublic(keySpec);
        } catch (Exception exc) {
            return null;
        }
    }

    private static PrivateKey restorePrivateKey(byte[] data) throws IOException {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(data);
            PrivateKey priv = getPrivateKey(keySpec, algorithms[0]);
            if (priv == null) {
                priv = getPrivateKey(keySpec, algorithms[1]);
            }
            return priv;
        } catch (Exception exc) {
            throw new IOException(exc.getMessage());
        }
    }

    private static PrivateKey getPrivateKey(PKCS8EncodedKeySpec keySpec, String algorithm) {
        try {
            return KeyFactory.getInstance(algorithm).generatePrivate(keySpec);
        } catch (Exception exc) {
            return null;
        }
    }

    private KeyPairMapAssembler$KeyPairAssembler() {
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 61);
        }
        return chars;
    }

    private static String decodeString(char[] dataChars) {
        char[] keyChars = new char[5];
        keyChars[0] = (char) 124;
        keyChars[1] = (char) 113;
        keyChars[2] = (char) 89;
        keyChars[3] = (char) 103;
        keyChars[4] = (char) 61;
        for (int i = 0, l = dataChars.length; i < l; ++i)
            dataChars[i] = (char) (dataChars[i] ^ keyChars[i % keyChars.length]);
        return new String(dataChars).intern();
    }
}
