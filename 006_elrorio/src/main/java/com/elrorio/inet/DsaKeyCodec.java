/*
 * Converts DSA public keys and signatures between JCA objects and a length-prefixed layout written
 * and read with BytesCodec2 and BigIntegerCodec. A public key is the type name followed by p, q, g
 * and y. A signature blob is the type name followed by 40 bytes holding r and s at 20 bytes each.
 * sign turns the provider's DER signature into that blob, and encodeDerSignature turns a blob back
 * into DER. Exceptions from each step are wrapped in CryptoException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

public class DsaKeyCodec extends KeyCodecBase {

    /**
     * Serves both as the name given to the base class and as the tag checked at the start of every
     * encoded key and signature blob.
     */
    public static final String keyTypeName = xorDecode(toXorBuffer(""));
    public static final String keyAlgorithm = xorDecode(toXorBuffer(""));
    private static final String signatureAlgorithm = xorDecode(toXorBuffer(""));
    /**
     * r and s each take exactly 20 bytes in the packed blob, so s always starts at offset 20.
     */
    private static final int R_LENGTH = 20;
    private static final int S_LENGTH = 20;

    /**
     * Index 1 is used as the charset name for the type name in both directions; indexes 0, 2 and 3
     * serve as assertion and error texts.
     */
    private static final String[] lookupStrings = { xorDecode(toXorBuffer("")), xorDecode(toXorBuffer("")), xorDecode(toXorBuffer("")), xorDecode(toXorBuffer("")), };
    public DsaKeyCodec() {
        super(keyTypeName);
    }

    /**
     * Fields are read as type name, p, q, g, y, but DSAPublicKeySpec takes them in the order (y,
     * p, q, g).
     */
    public PublicKey decodePublicKey(byte[] n) throws CryptoException {
        Assert.notNull(n);
        ByteArrayInputStream in = new ByteArrayInputStream(n);
        try {
            byte[] packed = BytesCodec2.readBytes(in);
            String type = new String(packed, lookupStrings[1]);
            // A blob tagged with a different key type is rejected here, before any number is read.
            Assert.isTrue(type.equals(keyTypeName), lookupStrings[0]);
            BigInteger p = BigIntegerCodec.readBigInteger(in);
            BigInteger q = BigIntegerCodec.readBigInteger(in);
            BigInteger g = BigIntegerCodec.readBigInteger(in);
            BigInteger y = BigIntegerCodec.readBigInteger(in);
            DSAPublicKeySpec key = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            return keyFactory.generatePublic(key);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Writes exactly the layout decodePublicKey reads; a key that is not a DSAPublicKey fails the
     * first assertion.
     */
    public byte[] encodePublicKey(PublicKey key) throws CryptoException {
        Assert.isTrue(key instanceof DSAPublicKey, lookupStrings[2]);
        DSAPublicKey dkey = (DSAPublicKey)key;
        DSAParams params = dkey.getParams();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            BytesCodec2.writeBytes(keyTypeName.getBytes(lookupStrings[1]), out);
            BigIntegerCodec.writeBigInteger(params.getP(), out);
            BigIntegerCodec.writeBigInteger(params.getQ(), out);
            BigIntegerCodec.writeBigInteger(params.getG(), out);
            BigIntegerCodec.writeBigInteger(dkey.getY(), out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Rebuilds DER SEQUENCE { INTEGER r, INTEGER s } from the packed blob. Example: an r whose
     * first byte is 0x8F gains a 0x00 prefix to 21 bytes, and an s with one leading zero shrinks
     * to 19. The sequence length byte is then 21 + 19 + 4 = 44, where 4 counts the two tag bytes
     * and the two length bytes.
     */
    public byte[] encodeDerSignature(byte[] n) throws CryptoException {
        int counter = KeyCodecBase.counter;
        Assert.notNull(n);
        ByteArrayInputStream in = new ByteArrayInputStream(n);
        try {
            byte[] packed = BytesCodec2.readBytes(in);
            String type = new String(packed, lookupStrings[1]);
            Assert.isTrue(type.equals(keyTypeName), lookupStrings[0]);
            byte[] bytes = BytesCodec2.readBytes(in);
            byte[] r = extractUnsigned(bytes, 0, R_LENGTH);
            byte[] s = extractUnsigned(bytes, R_LENGTH, S_LENGTH);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0x30); 
            // A single length byte is the DER short form, which covers contents of up to 127
            // bytes.
            out.write((r.length + s.length + 4)); 
            out.write(0x02); 
            out.write(r.length);
            out.write(r);
            out.write(0x02); 
            out.write(s.length);
            out.write(s);
            byte[] encoded = out.toByteArray();
            if (Event.flag) {
                counter++;
                KeyCodecBase.counter = counter;
            }
            return encoded;
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Signs with the provider and parses its DER output. Byte 3 is the length of r, whose bytes
     * start at index 4. For s, the length sits at 5 + rLength and the bytes start at 6 + rLength.
     * Both integers are normalised to 20 bytes, and the blob holds the type name followed by r and
     * then s.
     */
    public byte[] sign(byte[] n, PrivateKey key) throws CryptoException {
        int counter = KeyCodecBase.counter;
        Assert.notNull(n);
        Assert.notNull(key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm);
            signature.initSign(key);
            signature.update(n);
            byte[] sig = signature.sign();
            byte rLength = sig[3];
            byte[] r = extractPadded(sig, 4, rLength, R_LENGTH);
            byte[] s = extractPadded(sig, 4 + 2 + rLength, sig[5 + rLength], S_LENGTH);
            byte[] packed = new byte[r.length + s.length];
            System.arraycopy(r, 0, packed, 0, r.length);
            System.arraycopy(s, 0, packed, r.length, s.length);
            BytesCodec2.writeBytes(keyTypeName.getBytes(lookupStrings[1]), out);
            BytesCodec2.writeBytes(packed, out);
            byte[] result = out.toByteArray();
            if (counter != 0) {
                Event.flag = !Event.flag;
            }
            return result;
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    public void verify(byte[] n, byte[] signature, PublicKey key) throws CryptoException {
        try {
            Signature sig = Signature.getInstance(signatureAlgorithm);
            sig.initVerify(key);
            sig.update(signature);
            boolean verified = sig.verify(n);
            if (!verified) {
                throw new CryptoException(lookupStrings[3]);
            }
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * No initialize call is made, so the provider's default key size for the algorithm applies.
     */
    public KeyPair generateKeyPair2() throws CryptoException {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(keyAlgorithm);
            return keyPairGenerator.generateKeyPair();
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Strips leading zero bytes from a fixed-width field. It then adds one zero byte when the
     * first remaining byte has its high bit set, so DER reads the integer as positive. Example: a
     * 20-byte field starting 00 00 7A yields 18 bytes, and one starting 9C yields 21 bytes
     * beginning with 00.
     */
    private byte[] extractUnsigned(byte[] n, int offset, int length) {
        int counter = KeyCodecBase.counter;
        while (length > 0 && n[offset] == (byte)0) {
            offset++;
            length--;
            if (counter != 0) {
                break;
            }
        }
        byte[] copy = new byte[n[offset] > 0 ? length : length + 1];
        System.arraycopy(n, offset, copy, n[offset] > 0 ? 0 : 1, length);
        return copy;
    }

    /**
     * Drops leading bytes while the value is longer than targetLength, such as the 00 sign byte of
     * a 21-byte DER integer. The rest is right-aligned in a zero-filled array of targetLength, so
     * a 19-byte value gains one leading zero.
     */
    private byte[] extractPadded(byte[] n, int offset, int length, int targetLength) {
        int counter = KeyCodecBase.counter;
        while (length > targetLength) {
            offset++;
            length--;
            if (counter != 0) {
                break;
            }
        }
        byte[] copy = new byte[targetLength];
        System.arraycopy(n, offset, copy, targetLength - length, length);
        return copy;
    }

	/**
	 * XORs each character with one of five keys chosen by index modulo 5 and returns the interned
	 * string.
	 */
	private static String xorDecode(char[] a) {
		for (int i = 0, n = a.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				a[i] ^= ')';
				break;
			case 1:
				a[i] ^= 'J';
				break;
			case 2:
				a[i] ^= 'y';
				break;
			case 3:
				a[i] ^= 'b';
				break;
			default:
				a[i] ^= 'j';
			}
		}
		return new String(a).intern();
	}
	 /**
	  * A one-character input is first XORed with 'j'; longer input is returned unchanged as chars.
	  */
	 private static char[] toXorBuffer(String s) {
		 char[] a = s.toCharArray();
			if(a.length==1)
				a[0] ^=  'j';
			return a;
	}

}
