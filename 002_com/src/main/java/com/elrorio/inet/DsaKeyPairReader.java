/*
 * Parses a DER-encoded DSA private key into a DsaKeyPair. The encoding is a sequence of version,
 * p, q, g, y and x, taken from the bytes that getIv returns on the key info. The public spec is
 * built from y, p, q and g, and the private spec from x, p, q and g.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * KeyPairLoader for reading files containing keypairs using the DSA algorithm.
 *
 */
public class DsaKeyPairReader extends KeyPairLoader {

	private static final String ALGORITHM_NAME = xorToString(toCharArrayXor(""));

	protected String getFormatName() {
		return ALGORITHM_NAME;
	}

	protected DsaKeyPair parseKeyFile(EncryptedKeyInfo keyFileData) throws IOException {
		int guard = KeyPairLoader.mode;
		BerReader reader = new BerReader(new ByteArrayInputStream(keyFileData.getIv()));
		// Tag bytes are read but not checked, so the integers must appear exactly in the order
		// below.
		reader.readUnsignedByte();//Sequence
		reader.readLength();//Skip length

		reader.readUnsignedByte();//Integer
		reader.readBigInteger();//Skip version

		reader.readUnsignedByte();//Integer
		BigInteger p = reader.readBigInteger();

		reader.readUnsignedByte();//Integer
		BigInteger q = reader.readBigInteger();

		reader.readUnsignedByte();//Integer
		BigInteger g = reader.readBigInteger();

		reader.readUnsignedByte();//Integer
		BigInteger y = reader.readBigInteger();

		reader.readUnsignedByte();//Integer
		BigInteger x = reader.readBigInteger();

		// The JCE spec constructors take the key value first, then p, q and g.
		DsaKeyPair keyPair = new DsaKeyPair(ALGORITHM_NAME, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
		if(guard != 0) Event.flag = !Event.flag;
		return keyPair;
	}

	// Decryption support
	private static char[] toCharArrayXor(String input) {
		char[] chars = input.toCharArray();
		if(chars.length == 1) chars[0] ^= 42;
		return chars;
	}

	private static String xorToString(char[] chars) {
		for(int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= new int[] {0x17, 0x7E, 0x1D, 0x12, 0x2A}[i % 5];
		return new String(chars).intern();
	}


}
