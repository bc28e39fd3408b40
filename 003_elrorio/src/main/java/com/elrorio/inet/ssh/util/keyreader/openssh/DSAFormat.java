/*
 * Turns the body of a DSA key record into a KeyPairSpec. DataReader reads the body as a run of
 * length-prefixed integers, and the domain parameters plus the two key values feed Java's DSA
 * public and private key specs.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.ArgChecks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends OpenSSHFormat {
	private static final String algorithm;

	static {
		algorithm = "".intern();
	}

	@Override
	protected String getAlgorithm() {
		return algorithm;
	}

	@Override
	protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
		int flag = unusedFlag;
		// The body starts with one byte and an overall length, both read and not checked. Each
		// integer after that is preceded by one more byte, which is also skipped unchecked.
		DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
		reader.readByte();
		reader.readLength();
		reader.readByte();

		// The first integer is read and discarded.
		reader.readBigInteger();
		reader.readByte();

		BigInteger p = reader.readBigInteger();
		reader.readByte();

		BigInteger q = reader.readBigInteger();
		reader.readByte();

		BigInteger g = reader.readBigInteger();
		reader.readByte();

		BigInteger X = reader.readBigInteger();
		reader.readByte();

		BigInteger y = reader.readBigInteger();
		// The fifth integer read goes into the public-key spec and the sixth into the private-key
		// spec, each with the same p, q and g.
		KeyPairSpec kps = new KeyPairSpec(algorithm, new DSAPublicKeySpec(X, p, q, g),
				new DSAPrivateKeySpec(y, p, q, g)
		);
		if (flag != 0) {
			ArgChecks.toggle = !ArgChecks.toggle;
		}
		return kps;
	}
}
