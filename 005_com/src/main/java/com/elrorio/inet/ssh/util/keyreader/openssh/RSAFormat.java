/*
 * Reads RSA key fields from a record's decoded key data and pairs them into public and private key
 * specs. The base class handles markers, headers and decryption, and getAlgorithm supplies the
 * name it embeds in the markers. restoreKeyPair(Record) walks the data with DataReader as a
 * sequence of tagged values, reading each tag byte before its value. The static block builds this
 * class's own two-entry table once at class load.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends OpenSSHFormat {

    private static final String keyType;
    private static final String[] stringTable3;
    static {
        String[] table = new String[2];
        int index = 0;
        String rawString = "";
        int pointer = 3;
        for (int i = -1; ; ) {
            // The key is reset inside the loop, so every entry uses the same key; there is only
            // one segment and the loop breaks once it is consumed.
            int key = 41;
            String substring = rawString.substring(++i, Math.min(i + pointer, rawString.length()));
            char[] charArray = substring.toCharArray();
            for (int j = 0; j < charArray.length; ++j) {
                char c = charArray[j];
                int cipherCharValueAbsoluteValue = j % 7;
                char decodedChar;
                switch (cipherCharValueAbsoluteValue) {
                    case 0:
                        decodedChar = (char) (c ^ key ^ 38);
                        break;
                    case 1:
                        decodedChar = (char) (c ^ key ^ 51);
                        break;
                    case 2:
                        decodedChar = (char) (c ^ key ^ 94);
                        break;
                    case 3:
                        decodedChar = (char) (c ^ key ^ 123);
                        break;
                    case 4:
                        decodedChar = (char) (c ^ key ^ 94);
                        break;
                    case 5:
                        decodedChar = (char) (c ^ key ^ 33);
                        break;
                    default:
                        decodedChar = (char) (c ^ key ^ 18);
                }
                charArray[j] = decodedChar;
            }
            table[index++] = new String(charArray).intern();
            i += pointer;
            if (i < rawString.length()) {
                pointer = rawString.charAt(i);
                continue;
            }
            break;
        }
        stringTable3 = table;
        keyType = table[0];
    }

    @Override
    protected String getAlgorithm() {
        return stringTable3[1];
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DataReader in = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        in.readByte(); // SEQUENCE
        // The sequence length is read only to advance past it; the fields are then read in order
        // without checking it.
        in.readLength();
        in.readByte(); // INTEGER version
        // The version value is read and discarded.
        in.readBigInteger();
        in.readByte(); // INTEGER modulus
        BigInteger modulus = in.readBigInteger();
        in.readByte(); // INTEGER publicExponent
        BigInteger publicExponent = in.readBigInteger();
        in.readByte(); // INTEGER privateExponent
        BigInteger privateExponent = in.readBigInteger();
        // Both specs share the modulus; reading stops after the private exponent, so any later
        // fields in the data are ignored.
        RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
        RSAPrivateKeySpec privateKeySpec = new RSAPrivateKeySpec(modulus, privateExponent);
        return new KeyPairSpec(keyType, publicKeySpec, privateKeySpec);
    }
}
