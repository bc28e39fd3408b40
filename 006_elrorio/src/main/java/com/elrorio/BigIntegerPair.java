/*
 * Parses a key string into two BigIntegers, split at the first occurrence of a separator text, and
 * writes the pair back out in decimal around that same kind of separator. The error message and
 * the separator handling use text produced by the XOR transform at the end of the class, which
 * runs once when the class loads.
 */
package com.elrorio;

import java.math.BigInteger;

public class BigIntegerPair implements RsaKey {

    private BigInteger first;
    private BigInteger second;

    /**
     * Built once when the class loads. It is the only message the constructor ever reports,
     * whatever the underlying failure was.
     */
    private static final String errorMessage = decryptString(prepareKey(""));

    /**
     * Any exception while splitting or parsing is replaced by KeyFormatException carrying
     * errorMessage, and the original cause is dropped. This covers a null key, a missing separator
     * (where indexOf gives -1) and non-numeric text.
     */
    public BigIntegerPair(String key) throws KeyFormatException {
        try {
            first = new BigInteger(key.substring(0,key.indexOf("")));
            second = new BigInteger(key.substring(key.indexOf("")+1));
        } catch (Exception e) {
            throw new KeyFormatException(errorMessage);
        }
    }

    public BigInteger getFirst() {
        return first;
    }

    public BigInteger getSecond() {
        return second;
    }

    /**
     * Writes first, then the separator text, then second, each number in decimal.
     */
    public String serialize() {
        return new String(new StringBuffer().append(first).append("").append(second).toString());
    }

    /**
     * Changes only a one-character string, XORing its single char with 0x32. Empty and longer
     * strings pass through unchanged.
     */
    private static char[] prepareKey(String str) {
        char[] initKey = str.toCharArray();
        if (initKey.length == 1) {
            initKey[0] ^= 0x32;
        }
        return initKey;
    }

    /**
     * XORs the array in place, so the caller's array is changed too. The constant is picked by
     * i%5; for example, i=7 gives 7%5=2, which selects 0x3c. The result is interned, so equal
     * results share one String instance.
     */
    private static String decryptString(char[] key) {
        char[] ciphertext = key;
        for (int i = 0, len = ciphertext.length; i < len;i ++) {
            ciphertext[i] ^= (i%5==0) ? 0x7e: (i%5==1) ? 0x69: (i%5==2) ? 0x3c: (i%5==3) ? 0x51: 0x32;
        }
        return new String(ciphertext).intern();
    }

}
