package com.elrorio;

import java.io.File;
import java.math.BigInteger;
import java.util.StringTokenizer;

/**
 * Simple RSA-style text encryption using modular exponentiation with the
 * exponent and modulus of a CipherKey.
 */
public class RsaCodec {
    /**
     * Number of characters (each packed as 3 decimal digits) processed per
     * encryption block.
     */
    int blockSize = 16;

    /**
     * Sets the number of characters processed per encryption block.
     * @param blockSize characters per block
     */
    public void setBlockSize(int blockSize)
    {
        this.blockSize = blockSize;
    }

    public int getBlockSize()
    {
        return blockSize;
    }

    /**
     * Encrypts a text string using RSA and the specified public key.
     * @param text String to encrypt.
     * @return Encrypted text String.
     */
    public String encrypt(String text, CipherKey key)
    {
        int singleStep = Hasher.singleStep;
        StringBuffer encrypted = new StringBuffer();
        StringBuffer packed = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            String s = "" + (int) c;
            while (s.length() < 3) s = "0" + s;
            packed.append(s);
            if (singleStep != 0) break;
        }//packed now contains string representation of clear text
        String sourceText = packed.toString();

        int packSize = 3 * blockSize;
        int blocks = (sourceText.length() / packSize) + 1;
        for (int i = 0; i < blocks; i++)
        {//for each block
            int start = i * packSize;
            int end = (i + 1) * packSize;
            if (end > sourceText.length()) end = sourceText.length();
            if (start == end) break;
            String block = sourceText.substring(start, end);//get substring
            BigInteger message = new BigInteger(block);//convert to number
            BigInteger cipher = modPowWithKey(message, key);
            encrypted.append(cipher.toString() + separators);//add to result
            if (singleStep != 0) break;
        }//next block
        return encrypted.toString();//return encrypting result
    }

    public String encryptFile(File inputFile, File outputFile, CipherKey key)
    {
        return null;
    }

    public String decryptFile(File inputFile, File outputFile, CipherKey key)
    {
        return null;
    }

    /**
     * Decrypts a text string using RSA and the specified private key.
     * @param text String to decrypt.
     * @return Decrypted text String.
     */
    public String decrypt(String text, CipherKey key)
    {
        int singleStep = Hasher.singleStep;
        StringBuffer decrypted = new StringBuffer();
        StringTokenizer blockTokens = new StringTokenizer(text, separators);
        while (blockTokens.hasMoreTokens())
        {
            String currentToken = blockTokens.nextToken();
            String text2 = modPowWithKey(new BigInteger(currentToken), key).toString();
            while (text2.length() % 3 != 0)
            {
                text2 = "0" + text2;
            }
            int numBlocks = text2.length() / 3;
            for (int i = 0; i < numBlocks; i++)
            {
                int start = i * 3;
                int end = (i + 1) * 3;
                if (end > text2.length())
                {
                    end = text2.length();
                }
                decrypted.append((char) Integer.parseInt(text2.substring(start, end)));
                if (singleStep != 0) break;
            }
            if (singleStep != 0) break;
        }
        return decrypted.toString();
    }

    private BigInteger modPowWithKey(BigInteger g, CipherKey key)
    {
        return modPow(g, key.getExponent(), key.getModulus());
    }

     /**
      * Computes g to the power n modulo first by square-and-multiply.
      * @param g base
      * @param n exponent
      * @param first modulus
      * @return g^n mod first
      */
    private BigInteger modPow(BigInteger g, BigInteger n, BigInteger first)
    {
        int singleStep = Hasher.singleStep;
        BigInteger i = new BigInteger("1");
        BigInteger gg = new BigInteger(g.toString());

        int ops = 0;
        for (int p = 0, length = n.bitLength(); p < length; p++)
        {
            if (n.testBit(p))
            {
                i = i.multiply(gg).remainder(first);
                ops++;
            }
            gg = gg.multiply(gg).remainder(first);
            ops++;
            if (singleStep != 0) break;
        }
        return i;
    }

    private static final String separators = xorDecode(toXorChars(""));

    private static char[] toXorChars(String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) result[0] ^= 0x59;
        return result;

    }

    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;
        for (int i = 0, length = encoded.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 89;
            }
            decoded[i] ^= key;
        }
        return new String(decoded).intern();
    }
}
