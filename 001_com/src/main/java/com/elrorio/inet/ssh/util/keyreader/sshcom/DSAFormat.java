/*
 * Rebuilds a DSA key pair from a record's key data. The outer blob holds one length-prefixed
 * string, and a second DataReader opened over its bytes reads the parameters as mpints. Both
 * methods override members of SSHComFormat. The decoded algorithm constant is returned by
 * getAlgorithm and also stamped on the KeyPairSpec.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat
		extends SSHComFormat {

	/**
	 * Decoded once at class load and shared by getAlgorithm and every KeyPairSpec built here.
	 */
	private static final String algorithm = decode("");

	// Unmasks a stored string: each char is XORed with a repeating five-value key.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 110;
					break;
				case 1:
					mask = 114;
					break;
				case 2:
					mask = 1;
					break;
				case 3:
					mask = 41;
					break;
				default:
					mask = 86;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	protected String getAlgorithm() {
		return algorithm;
	}

	protected KeyPairSpec restoreKeyPair(Record record)
			throws IOException {
		DataReader dr = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
		// The key fields are nested inside a single string, so a second reader is opened over its
		// bytes; anything after that string is ignored.
		dr = new DataReader(new ByteArrayInputStream(dr.readStringAsByteArray()));
		// Read only to move past it; its value is not used.
		dr.readMpint();
		// The read order is p, g, q, y, x, which differs from the (y, p, q, g) argument order of
		// the spec constructors below; reordering these reads would build a wrong key without
		// raising an error here.
		BigInteger p = dr.readMpint();
		BigInteger g = dr.readMpint();
		BigInteger q = dr.readMpint();
		BigInteger y = dr.readMpint();
		BigInteger x = dr.readMpint();
		return new KeyPairSpec(algorithm, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
	}

}
