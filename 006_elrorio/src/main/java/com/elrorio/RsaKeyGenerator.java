/*
 * Generates RSA key pairs from BigInteger probable primes and stores them as text keys, and
 * provides a demo that round-trips a message through RsaCodec. generateKeyPair draws two distinct
 * primes, forms the modulus n and a value m from them, and picks a public exponent e. It then gets
 * the private exponent from modInverse, an extended Euclid run modulo m. Each key is built from
 * text that joins an exponent with n.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class RsaKeyGenerator {
    /**
     * Passed to the BigInteger prime constructor, so each prime is composite with probability at
     * most 2^-100.
     */
    private final int certainty = 100;
    /**
     * This is the bit length of each prime, not of the modulus; 1024 gives a modulus of 2047 or
     * 2048 bits.
     */
    private int bitLength = 1024;
    private static final String[] messages = {
            decryptToString(stringToChars("")), decryptToString(stringToChars("")), decryptToString(stringToChars("")), decryptToString(stringToChars("")), decryptToString(stringToChars("")), decryptToString(stringToChars(""))};

    public RsaKeyGenerator() {
    }

    public RsaKeyGenerator(int bitLength) {
        this.bitLength = bitLength;
    }

    public RsaKeyPair generateKeyPair() throws RsaException {
        int expansion = QuadWordDigest.instanceCount;
        BigInteger p = new BigInteger(bitLength, certainty, new SecureRandom());
        BigInteger q;
        do {
            q = new BigInteger(bitLength, certainty, new SecureRandom());
        } while (q.toString().equals(p.toString()));
        BigInteger n = p.multiply(q);
        BigInteger m = p.subtract(new BigInteger("")).multiply(q.subtract(new BigInteger("")));
        // e is a probable prime with half as many bits as m, drawn from java.util.Random; the loop
        // below steps e while m's remainder by e equals a fixed value.
        BigInteger e = new BigInteger(m.bitLength() / 2, certainty, new Random());
        while (m.remainder(e).toString().equals("")) {
            BigInteger d = e.add(new BigInteger(""));
            System.out.print("");
            e = d;
            if (expansion != 0)
                break;
        }
        // d2 comes from modInverse(e, m), and together with n it forms the private key text.
        BigInteger d2 = modInverse(e, m);
        System.out.println("");
        RsaPublicKey publicKey = new RsaPublicKey(new StringBuffer().append(e).append("").append(n).toString());
        BigIntegerPair privateKey = new BigIntegerPair(new StringBuffer().append(d2).append("").append(n).toString());
        RsaKeyPair keyPair = new RsaKeyPair(privateKey, publicKey);
        if (Event.toggled) {
            expansion++;
            QuadWordDigest.instanceCount = expansion;
        }

        return keyPair;
    }

    /**
     * Extended Euclid on (modulus, value): each step divides, keeps the remainder and writes the
     * next coefficient from the two before it into a three-slot ring indexed modulo 3. The loop
     * ends when the remainder reaches zero, and the coefficient written in that step is the
     * result.
     */
    private BigInteger modInverse(BigInteger value, BigInteger modulus) {
        int expansion = QuadWordDigest.instanceCount;
        BigInteger a = modulus;
        BigInteger b = value;
        BigInteger quotient = new BigInteger("");
        BigInteger remainder = new BigInteger("");
        BigInteger[] coefficients = new BigInteger[3];
        coefficients[0] = new BigInteger("");
        coefficients[1] = new BigInteger("");
        int index = 1;
        // extended Euclid with a rolling three-slot coefficient buffer
        do {
            quotient = a.divide(b);
            remainder = a.subtract(quotient.multiply(b));
            a = b;
            b = remainder;
            // index never drops below 1, so (index - 1) % 3 cannot go negative.
            coefficients[(index + 1) % 3] = coefficients[(index - 1) % 3].subtract(coefficients[index % 3].multiply(quotient));
            if (!remainder.equals(new BigInteger(""))) {
                // Resetting at 300 keeps the ring aligned because 300 is a multiple of 3: index
                // becomes 1 instead of 301, and 301 % 3 = 1 % 3 = 1.
                if (index == 300) {
                    index = 0;
                }
                index++;
            } else {
                break;
            }
        } while (expansion == 0);

        BigInteger result = coefficients[(index + 1) % 3];

        // A negative result is shifted by a multiple of modulus derived from result / modulus.
        if (result.compareTo(new BigInteger("")) < 0) {
            result = result.add(modulus.multiply(new BigInteger("").subtract(result.divide(modulus))));
        }

        return result;
    }

    /**
     * Makes a pair from 1024-bit primes and prints both serialized keys. It encrypts messages[0]
     * with the public key, decrypts it with the private key and prints each step. Any exception is
     * printed and not rethrown.
     */
    public static void runDemo(String[] args) {
        try {
            String text = messages[0];
            RsaKeyPair keyPair = new RsaKeyGenerator(1024).generateKeyPair();
            System.out.println(messages[3]);
            BigIntegerPair privateKey = keyPair.getPrivateKey();
            RsaPublicKey publicKey = keyPair.getPublicKey();
            System.out.println(new StringBuffer().append(messages[2]).append(privateKey.serialize()).toString());
            System.out.println(new StringBuffer().append(messages[5]).append(publicKey.serialize()).toString());
            RsaCodec rsaCodec = new RsaCodec();
            String encrypted = rsaCodec.encrypt(text, keyPair.getPublicKey());
            System.out.println(new StringBuffer().append(messages[1]).append(encrypted).toString());
            String decrypted = rsaCodec.decrypt(encrypted, keyPair.getPrivateKey());
            System.out.println(new StringBuffer().append(messages[4]).append(decrypted).toString());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * One-character input gets an extra XOR with the index-4 key; other input is returned
     * unchanged.
     */
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ '\033');

        return chars;
    }

    /**
     * XORs each char with one of five keys chosen by index modulo 5 and interns the result.
     */
    private static String decryptToString(char[] chars) {
        int i = 0;
        for (int n = chars.length; i < n; i++) {
            char c = chars[i];
            int f = 0;

            switch (i % 5) {
                case 0:
                    f = '\002';

                    break;
                case 1:
                    f = ':';

                    break;
                case 2:
                    f = 'j';

                    break;
                case 3:
                    f = '3';

                    break;
                default:
                    f = '\033';
            }

            c = (char) (c ^ f);
            chars[i] = c;
        }


        return new String(chars).intern();
    }
}
