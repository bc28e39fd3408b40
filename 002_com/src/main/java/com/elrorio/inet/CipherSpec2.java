/*
 * Describes one cipher by a name, a JCE transformation and a key size, and builds javax.crypto
 * Cipher instances from it. The constructor validates all three and takes the algorithm name as
 * the text before the first slash of the transformation. Key material is therefore requested for
 * the bare algorithm. initCipher creates a cipher, asks CipherParams for a key of keySize for that
 * algorithm and an IV as long as the cipher's block size, and initialises it in the given mode.
 * createCipher returns one that has not been initialised.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Provides basic functionality for building Cipher instances.
 */
public class CipherSpec2 {
    private final String name;
    private final String algorithmName;
    private final String transformation;
    private final int keySize;
    private static final char separator = '/';
    private static final String errorMessage = decryptToString(decrypt(""));

    /**
     * name and transformation must pass isValidString and keySize must be above zero; errorMessage
     * is the message used only for the key size check.
     */
    public CipherSpec2(String name, String transformation, int keySize) {
        Assert.isValidString(name);
        Assert.isValidString(transformation);
        Assert.greater(keySize, 0L, errorMessage);
        this.name = name;
        this.transformation = transformation;
        this.keySize = keySize;
        // For "AES/CBC/NoPadding" slashIndex is 3 and algorithmName is "AES"; a transformation
        // with no slash gives -1 and is used whole.
        int slashIndex = this.transformation.indexOf(separator);
        algorithmName = slashIndex >= 0 ? this.transformation.substring(0, slashIndex) : transformation;
    }

    public String getName() {
        return name;
    }

    public String getAlgorithmName() {
        return algorithmName;
    }

    public String getTransformation() {
        return transformation;
    }

    public int getKeySize() {
        return keySize;
    }

    /**
     * Each call returns a new Cipher, which the caller must init before use.
     */
    public Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance(transformation);
    }

    /**
     * encryptMode is one of Cipher's mode constants such as Cipher.ENCRYPT_MODE. The block size is
     * read from the new cipher before init, e.g. 16 for AES gives a 16-byte IV request; a cipher
     * that is not a block cipher reports 0, so getIv is asked for 0 bytes.
     */
    public Cipher initCipher(CipherParams cipherParams, int encryptMode) throws
                                                                         NoSuchAlgorithmException,
                                                                         NoSuchPaddingException,
                                                                         InvalidAlgorithmParameterException,
                                                                         InvalidKeyException {
        final boolean stateFlag = DsaKeyPair.stateFlag;
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(encryptMode, cipherParams.getKey(algorithmName, keySize),
                    new IvParameterSpec(cipherParams.getIv(cipher.getBlockSize())));
        if (Event.toggleFlag) {
            DsaKeyPair.stateFlag =
                !stateFlag;
        }
        return cipher;
    }

    /**
     * A one-character input is XORed with 17 here; an input of any other length is returned
     * unchanged.
     */
    private static char[] decrypt(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int i = 0;
            chars[i] ^= 17;
        }
        return chars;
    }

    /**
     * XORs character i in place with keyValue(i % 5) and returns the interned string.
     */
    private static String decryptToString(char[] chars) {
        int i = 0;
        for (int len = chars.length; len > i; ++i) {
            char[] cArr = chars;
            int i2 = i;
            cArr[i2] = (char)(cArr[i2] ^ keyValue(i % 5));
        }
        return new String(chars).intern();
    }

    // XOR key for a position in the repeating cycle of five.
    private static int keyValue(int position) {
        switch (position) {
            case 0:
                return 39;
            case 1:
                return 98;
            case 2:
                return 123;
            case 3:
                return 99;
            default:
                return 17;
        }
    }
}
