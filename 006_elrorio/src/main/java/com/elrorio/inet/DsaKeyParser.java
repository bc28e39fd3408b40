/*
 * Turns the payload of an EncryptedSecret into a DSA key pair. The payload is read as a BER
 * sequence: the outer tag and length are skipped, then each element's tag byte is skipped before
 * its integer. The first integer is dropped, and p, q, g, y and x follow in that order. y goes
 * into the public spec and x into the private spec, both sharing p, q and g. The pair is labelled
 * with the same constant that getFormatId returns.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DsaKeyParser extends KeyPairParser2
{

    private static final String keyAlgorithm = decodeString(toXorChars(""));

    public DsaKeyParser()
    {
    }

    protected String getFormatId()
    {
        return keyAlgorithm;
    }

    protected RsaKeyPair parseKeyData(EncryptedSecret keydata)
        throws IOException
    {
        int flag = KeyPairParser2.flag;
        BerReader reader = new BerReader(new ByteArrayInputStream(keydata.getPayload()));
        // The outer sequence tag and length are consumed and discarded; the length is not compared
        // with the payload size.
        reader.readUnsignedByte();
        reader.readLength();
        // Each readUnsignedByte before readBigInteger skips one element's tag; this first integer
        // is read only to move past it.
        reader.readUnsignedByte();
        reader.readBigInteger();
        reader.readUnsignedByte();
        // The field order is fixed: p, q, g, the public value y, then the private value x;
        // reordering these reads would mix up the key parts.
        BigInteger p = reader.readBigInteger();
        reader.readUnsignedByte();
        BigInteger q = reader.readBigInteger();
        reader.readUnsignedByte();
        BigInteger g = reader.readBigInteger();
        reader.readUnsignedByte();
        BigInteger y = reader.readBigInteger();
        reader.readUnsignedByte();
        BigInteger x = reader.readBigInteger();
        // Both specs reuse the same p, q and g objects read above.
        RsaKeyPair kp = new RsaKeyPair(keyAlgorithm, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
        if(flag != 0)
            Event.toggled = !Event.toggled;
        return kp;
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == (1)) {
            chars[0] ^= 0x60;
        }

        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5 and interns the
     * result.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] source = chars;
        int index = 0;
        char[] result = source;
        if (length > index) {
            int next;
            do {
                char c = source[index];
                switch(index % 5) {
                    case 0:
                        c ^= 0x34;
                        break;
                    case 1:
                        c ^= 0x1A;
                        break;
                    case 2:
                        c ^= 0x1F;
                        break;
                    case 3:
                        c ^= 0x7B;
                        break;
                    default:
                        c ^= 0x60;
                }

                source[index] = c;
                next = ++index;
                result = source;
                length = source.length;
            } while(next < length);
        }

        return (new String(result)).intern();
    }
}
