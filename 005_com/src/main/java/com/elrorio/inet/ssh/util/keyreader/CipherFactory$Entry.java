package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Guards;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CipherFactory$Entry {
    private static final char SEPARATOR = '/';

    private final String name;
    private final String algorithm;
    private final String jceName;
    private final int keySize;

    public CipherFactory$Entry(String name, String jceName, int keySize) {
        Guards.checkString(name);
        Guards.checkString(jceName);
        Guards.checkMinimum(keySize, 0L, errorMessage);
        this.name = name;
        this.jceName = jceName;
        this.keySize = keySize;
        int separatorPos = this.jceName.indexOf(SEPARATOR);
        this.algorithm = separatorPos >= 0 ? this.jceName.substring(0, separatorPos) : this.jceName;
    }

    public String getName() {
        return name;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getJceName() {
        return jceName;
    }

    public int getKeySize() {
        return keySize;
    }

    public Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance(jceName);
    }

    public Cipher createCipher(IKeyFactory keyFactory, int mode)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance(jceName);
        Key key = keyFactory.createKey(algorithm, keySize);
        byte[] iv = keyFactory.createIv(cipher.getBlockSize());
        cipher.init(mode, key, new IvParameterSpec(iv));
        return cipher;
    }

    private static final String errorMessage;

    // Decodes the error message at class load.
    static {
        char chars[] = "".toCharArray();
        for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
            chars[j] = (char) (chars[j] ^ ((char) 121 ^ (char) (j % 7 > 0 ? j % 7 > 1 ? j % 7 > 2 ? j % 7 > 3 ? j % 7 > 4 ? j % 7 > 5 ? 'h' : '\u001D' : 'p' : ' ' : '/' : '\\' : '@')));
        }

        errorMessage = new String(chars).intern();
    }
}
