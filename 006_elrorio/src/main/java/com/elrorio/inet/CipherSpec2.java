package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CipherSpec2 {

    private final String name;
    private final String algorithm;
    private final String transformation;
    private final int keySize;

    private static final String keySizeMessage = decodeString(toXorChars(""));

    /**
     * The separator used in the cipher transformation.
     */
    private static final char SEPARATOR = '/';

    /**
     * Constructs a <code>CipherSpec2</code> object with the specified name, cipher transformation, and key size.
     *
     * @param name name
     * @param transformation cipher transformation string
     * @param keySize key size
     */
    public CipherSpec2(String name, String transformation, int keySize) {
        Assert.isValidString(name);
        Assert.isValidString(transformation);
        Assert.greater(keySize, 0L, keySizeMessage);

        this.name = name;
        this.transformation = transformation;
        this.keySize = keySize;

        int index = this.transformation.indexOf(SEPARATOR);
        algorithm = index >= 0 ? this.transformation.substring(0, index) : this.transformation;
    }

    /**
     * Returns the name.
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the cipher algorithm.
     *
     * @return cipher algorithm
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Returns the cipher transformation string.
     *
     * @return transformation string
     */
    public String getTransformation() {
        return transformation;
    }

    /**
     * Returns the key size.
     *
     * @return key size
     */
    public int getKeySize() {
        return keySize;
    }

    /**
     * Creates and returns the <code>Cipher</code> object for the specified cipher transformation.
     *
     * @return <code>Cipher</code> object
     * @throws NoSuchAlgorithmException if the cipher algorithm specified in the transformation string is not supported
     * by the provider
     * @throws NoSuchPaddingException if the padding scheme specified in the transformation string is not supported by
     * the provider
     */
    public Cipher createCipher()
        throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        return Cipher.getInstance(transformation);
    }

    /**
     * Initializes a <code>Cipher</code> object with the specified <code>CipherParams</code> parameters and
     * operation mode.
     *
     * @param params cipher parameters
     * @param opmode cipher mode (<code>Cipher.ENCRYPT_MODE</code> or <code>Cipher.DECRYPT_MODE</code>)
     * @return initialized <code>Cipher</code> object
     * @throws NoSuchAlgorithmException if the cipher algorithm specified in the transformation string is not supported
     * by the provider
     * @throws NoSuchPaddingException if the padding scheme specified in the transformation string is not supported by
     * the provider
     * @throws InvalidAlgorithmParameterException if the initialization vector is not accepted by the cipher
     * @throws InvalidKeyException if the key is not accepted by the cipher
     */
    public Cipher initCipher(CipherParams params, int opmode)
        throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException
    {
        boolean toggle = RsaKeyPair.toggle;
        Cipher cipher = createCipher();
        Key key = params.getKey(algorithm, keySize);
        AlgorithmParameterSpec spec = new IvParameterSpec(params.getIv(cipher.getBlockSize()));
        cipher.init(opmode, key, spec);
        if (Event.toggleEnabled) {
            RsaKeyPair.toggle = !toggle;
        }
        return cipher;
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (1 == chars.length) {
            ((char[]) chars)[0] = (char)(chars[0] ^ 64);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = ((char[]) chars).length; i < length; i++) {
            int xor;
            switch (i % 5) {
            case 0:
                xor = 120;
                break;
            case 1:
                xor = 15;
                break;
            case 2:
                xor = 34;
                break;
            case 3:
                xor = 41;
                break;
            default:
                xor = 64;
            }
            chars[i] = (char)(chars[i] ^ xor);
        }
        return (new String(chars)).intern();
    }
}
