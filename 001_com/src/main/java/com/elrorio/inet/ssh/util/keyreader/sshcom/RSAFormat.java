/*
 * Rebuilds an RSA key pair from a record's key data by unwrapping one length-prefixed string and
 * reading three mpints from it. Both methods override members of SSHComFormat. The key pair is
 * tagged with the decoded algorithm constant that getAlgorithm also returns.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat
		extends SSHComFormat {

	private static final String algorithm = decode("");

	// Unmasks a stored string: each char is XORed with a repeating five-value key.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 102;
					break;
				case 1:
					mask = 111;
					break;
				case 2:
					mask = 23;
					break;
				case 3:
					mask = 100;
					break;
				default:
					mask = 85;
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
		// The real fields sit inside one string, so a second reader is opened over its bytes; any
		// fields after the three read here are left unread.
		dr = new DataReader(new ByteArrayInputStream(dr.readStringAsByteArray()));
		// The stored order is public exponent e, private exponent d, then modulus n. The public
		// spec pairs n with e and the private spec pairs n with d, so reordering these reads would
		// mix up the key parts.
		BigInteger e = dr.readMpint();
		BigInteger d = dr.readMpint();
		BigInteger n = dr.readMpint();
		return new KeyPairSpec(algorithm, new RSAPublicKeySpec(n, e), new RSAPrivateKeySpec(n, d));
	}

}
