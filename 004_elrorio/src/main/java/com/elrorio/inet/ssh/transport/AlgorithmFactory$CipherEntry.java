package com.elrorio.inet.ssh.transport;

import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class is used to keep information descibing the implementation of a
 * particular cipher.
 *
 * @see AlgorithmFactory
 */
public class AlgorithmFactory$CipherEntry {
    private static final String[] strings;

    public final String javaAlgorithm;
    public final int keyLength;
    public final int blockLength;

    final AlgorithmFactory factory;

    public AlgorithmFactory$CipherEntry(AlgorithmFactory factory, String javaAlgorithm, int keyLength) {
        this.factory = factory;
        this.javaAlgorithm = javaAlgorithm;
        this.keyLength = keyLength;

        blockLength = computeBlockLength();
    }

    public Cipher createCipher(byte[] key, byte[] iv, int mode) throws TransportException {
        if (javaAlgorithm.equals(strings[0])) {
            return new NullCipher();
        }

        try {
            Cipher cipher;

            if (AlgorithmFactory.providerOf(factory) != null) {
                cipher = Cipher.getInstance(javaAlgorithm,
                        AlgorithmFactory.providerOf(factory));
            } else {
                cipher = Cipher.getInstance(javaAlgorithm);
            }

            initCipher(cipher, mode, key, iv);

            return cipher;
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    private int computeBlockLength() {
        if (javaAlgorithm.equals(strings[0])) {
            return new NullCipher().getBlockSize();
        }

        try {
            Cipher cipher;

            if (AlgorithmFactory.providerOf(factory) != null) {
                cipher = Cipher.getInstance(javaAlgorithm,
                        AlgorithmFactory.providerOf(factory));
            } else {
                cipher = Cipher.getInstance(javaAlgorithm);
            }

            return cipher.getBlockSize();
        } catch (Exception e) {
            throw new IllegalArgumentException(strings[1] + javaAlgorithm);
        }
    }

    private void initCipher(Cipher cipher, int mode, byte[] key, byte[] iv)
            throws Exception {
        String cipherName = cipher.getAlgorithm().toUpperCase();
        int subAlgorithmIndex = cipherName.indexOf('/');

        if (subAlgorithmIndex > 0) {
            cipherName = cipherName.substring(0, subAlgorithmIndex);
        }

        SecretKeySpec keySpec = new SecretKeySpec(key, cipherName);

        // Some ciphers have to be supplied a null IV
        List ncins = AlgorithmFactory.getNoIvCipherNames();

        AlgorithmParameterSpec paramSpec = ncins.contains(cipherName)
                ? null : new IvParameterSpec(iv);
        cipher.init(mode, keySpec, paramSpec);
    }

    static {
        String[] ss = new String[2];
        char[] schars = "".toCharArray();

        for (int schari = 0, sncharsi = schars.length; schari < sncharsi; schari++) {
            int decodeIdx = schari % 5;

            schars[schari] = (char) (schars[schari] ^ (decodeIdx == 0 ? 112
                    : (decodeIdx == 1 ? 36
                    : (decodeIdx == 2 ? 78
                    : (decodeIdx == 3 ? 83 : 9)))));
        }

        ss[0] = new String(schars).intern();
        schars = "".toCharArray();

        for (int schari = 0, sncharsi1 = schars.length; schari < sncharsi1; schari++) {
            int decodeIdx = schari % 5;

            schars[schari] = (char) (schars[schari] ^ (decodeIdx == 0 ? 112
                    : (decodeIdx == 1 ? 36
                    : (decodeIdx == 2 ? 78
                    : (decodeIdx == 3 ? 83 : 9)))));
        }

        ss[1] = new String(schars).intern();
        strings = ss;
    }
}
