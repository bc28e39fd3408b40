/*
 * Reads an RSA private key held as DER data and returns matching public and private key specs
 * under a format id built once at class load. parseKeyData walks the fields in the fixed order of
 * an RSAPrivateKey structure through a BerReader. It keeps only the modulus, the public exponent
 * and the private exponent. Fields after the private exponent are never read.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RsaKeyParser extends KeyPairParser2 {
	private static final String algorithmName;

	static {
		algorithmName = decodeString(decodeChars(""));
	}

	protected String getFormatId() {
		return algorithmName;
	}

	protected KeyPairResult parseKeyData(EncryptedSecret securePayload) throws IOException {
		int flg = KeyPairParser2.breakFlag;
		BerReader reader = new BerReader(new ByteArrayInputStream(securePayload.getPayload()));
		// skip the sequence header and the version field
		reader.readUnsignedByte();
		reader.readLength();
		// Each field's leading tag byte is read and thrown away, so parsing relies on the fields
		// coming in this order; the version integer read next is dropped too.
		reader.readUnsignedByte();
		reader.readBigInteger();
		reader.readUnsignedByte();
		// The modulus is the first integer kept; both key specs below use it.
		BigInteger modulus = reader.readBigInteger();
		reader.readUnsignedByte();
		BigInteger publicExponent = reader.readBigInteger();
		reader.readUnsignedByte();
		BigInteger privateExponent = reader.readBigInteger();
		// The private spec gets only the modulus and the private exponent, so the remaining key
		// fields do not enter the result.
		KeyPairResult result = new KeyPairResult(algorithmName, new RSAPublicKeySpec(modulus, publicExponent), new RSAPrivateKeySpec(modulus, privateExponent));
		if (Event.a) {
			flg++;
			KeyPairParser2.breakFlag = flg;
		}
		return result;
	}

	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		int i = chars.length;
		if (i == 1) {
			i = 0;
			chars[i] = (char) (chars[i] ^ 0x2a);
		}
		return chars;
	}

	/**
	 * Each char is XORed in place with a key chosen by index mod 5, and the result is interned.
	 */
	private static String decodeString(char[] chars) {
		int i = chars.length;
		char[] dest = chars;
		int pos = 0;
		for (; i > pos; pos++) {
			switch (pos % 5) {
				case 0:
					dest[pos] = (char) (dest[pos] ^ 0x3);
					break;
				case 1:
					dest[pos] = (char) (dest[pos] ^ 0x21);
					break;
				case 2:
					dest[pos] = (char) (dest[pos] ^ 0x70);
					break;
				case 3:
					dest[pos] = (char) (dest[pos] ^ 0x31);
					break;
				default:
					dest[pos] = (char) (dest[pos] ^ 0x2a);
			}
		}

		return new String(dest).intern();
	}
}
