/*
 * Reads a DSA key pair out of a record whose data is already plain. It walks the DER-style bytes
 * with DataReader, reading each tag byte and then each length-prefixed integer in order, and
 * builds matching public and private key specs. OpenSSHFormat handles the parsing and decryption
 * and calls restoreKeyPair(Record) only after that.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends OpenSSHFormat {

    private static final String algorithm = decode("");

    // strings are stored XOR-masked with a five-character key
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    protected String getAlgorithm() {
        return algorithm;
    }

    /**
     * The reads must stay in exactly this order because each field follows directly after the one
     * before it. The first integer after the sequence header is read and dropped. A truncated
     * buffer makes DataReader throw IOException, which the caller turns into FormatException.
     */
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));

        // skip structure, sequence and version bytes
        reader.readByte();
        reader.readLength();

        reader.readByte();
        reader.readBigInteger();

        reader.readByte();
        BigInteger p = reader.readBigInteger();

        reader.readByte();
        BigInteger q = reader.readBigInteger();

        reader.readByte();
        BigInteger g = reader.readBigInteger();

        reader.readByte();
        BigInteger y = reader.readBigInteger();

        reader.readByte();
        BigInteger x = reader.readBigInteger();

        // The parameters p, q and g are shared by both specs. y goes into the public spec and x
        // into the private one.
        return new KeyPairSpec(algorithm, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
    }
}
