package com.elrorio;

import java.io.File;
import java.math.BigInteger;
import java.util.StringTokenizer;

/**
 * RSA Codec
 */
public class RsaCodec {
    /**
     * Number of characters per encrypted block.
     */
    int radix = 16;
    private static final String delimiter = xorString(xorChars(""));

    public int getRadix() {
        return radix;
    }

    public void setRadix(int r) {
        this.radix = r;
    }

    /**
     * Encrypt string with public key.
     *
     * @param s string to encrypt
     * @param key public key to use for encryption.
     * @return encrypted string
     */
    public String encrypt(String s, RsaKey key) {
        int loopExit = ControlFlags.loopExit;
        StringBuffer encryptedData = new StringBuffer();
        StringBuffer temp = new StringBuffer();
        // create code string, three decimal digits per character
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            String cc = (int) c + "";
            while (cc.length() < 3) {
                cc = "0" + cc;
            }
            temp.append(cc);
            if (loopExit != 0) {
                break;
            }
        }
        // setup
        int chunkSize = radix * 3;
        String codeString = temp.toString();
        int blockcnt = ((codeString.length() / chunkSize) + 1);
        // encrypt
        for (int i = 0; i < blockcnt; i++) {
            // create block of code characters
            int start = i * chunkSize;
            int end = (i + 1) * chunkSize;
            if (end > codeString.length()) {
                end = codeString.length();
            }
            if (start == end) {
                break;
            }
            String codeBlock = codeString.substring(start, end);
            // convert code characters into encoded integer
            BigInteger bigInt = new BigInteger(codeBlock);
            // do the actual RSA encoding
            bigInt = modPowWithKey(bigInt, key);
            // each block is followed by the delimiting token
            encryptedData.append(bigInt.toString() + delimiter);
            if (loopExit != 0) {
                break;
            }
        }
        return encryptedData.toString();
    }

    public String encryptFile(File src, File dest, RsaKey key) {
        return null;
    }

    public String decryptFile(File src, File dest, RsaKey key) {
        return null;
    }

    /**
     * Decrypt string with private key.
     *
     * @param encryptedString string to decrypt
     * @param key private key
     * @return decoded string
     */
    public String decrypt(String encryptedString, RsaKey key) {
        int loopExit = ControlFlags.loopExit;
        StringBuffer decryptedData = new StringBuffer();
        // create temp string
        StringTokenizer tokenz = new StringTokenizer(encryptedString, delimiter);
        while (tokenz.hasMoreTokens()) {
            // get next value
            String test = tokenz.nextToken();
            // do the actual RSA decoding
            BigInteger bigInt = new BigInteger(test);
            bigInt = modPowWithKey(bigInt, key);
            String temp = bigInt.toString() + "";
            // restore the leading zeros lost by the integer conversion
            while (temp.length() % 3 != 0) {
                temp = "0" + temp;
            }
            // iterate through decoded characters and create original string
            int size = 3;
            int loopSize = temp.length() / size;
            for (int i = 0; i < loopSize; i++) {
                // create code block of encoded characters
                int start = i * size;
                int end = (i + 1) * size;
                if (end > temp.length()) {
                    end = temp.length();
                }
                String codeBlock = temp.substring(start, end);
                // decode and store in buffer
                int code = Integer.parseInt(codeBlock);
                // append next value
                decryptedData.append((char) code);
                if (loopExit != 0) {
                    break;
                }
            }
            if (loopExit != 0) {
                break;
            }
        }
        return decryptedData.toString();
    }

    // modPow with RsaKey
    private BigInteger modPowWithKey(BigInteger value, RsaKey key) {
        return modPow(value, key.getExponent(), key.getModulus());
    }

    // modPow implementation
    private BigInteger modPow(BigInteger beta_, BigInteger primeExponent_, BigInteger n_) {
        int loopExit = ControlFlags.loopExit;
        BigInteger b0 = new BigInteger("1");
        BigInteger b1 = new BigInteger(beta_.toString());
        int count = 0;
        int n = primeExponent_.bitLength();
        for (int i = 0; i < n; i++) {
            if (primeExponent_.testBit(i)) {
                b0 = (b0.multiply(b1)).remainder(n_);
                count++;
            }
            b1 = (b1.multiply(b1)).remainder(n_);
            count++;
            if (loopExit != 0) {
                break;
            }
        }
        return b0;
    }

    private static char[] xorChars(String text) {
        char values[] = text.toCharArray();
        if (values.length == 1) {
            values[0] ^= 96;
        }
        return values;
    }

    private static String xorString(char[] values) {
        int length = values.length;
        for (int index = 0; length > index; index++) {
            values[index] ^= (char) (switch (index % 5) {
                case 0 ->
                    6;
                case 1 ->
                    91;
                case 2 ->
                    116;
                case 3 ->
                    17;
                default ->
                    96;
            });
        }
        return new String(values).intern();
    }
}
