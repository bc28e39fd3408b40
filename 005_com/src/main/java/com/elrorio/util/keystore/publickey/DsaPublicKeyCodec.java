/*
 * Writes DSA public keys to a stream and rebuilds them from one. write emits a header string, then
 * the p, q, g and y values as byte arrays; read expects the same header and order, then builds the
 * key through KeyFactory. read takes a snapshot of the static counter in RsaPublicKeyCodec. When
 * the snapshot is nonzero, the factory is looked up by the provider string alone, and the shared
 * Message.checkFlag is flipped after a successful read. Keys round-trip only if writer and reader
 * keep the order p, q, g, y.
 */
package com.elrorio.util.keystore.publickey;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.io.Codec2;
import com.elrorio.util.io.codec.ByteArrayCodec;
import com.elrorio.util.io.codec.StringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

/**
 * <p/>
 * <code>Codec</code> implementation to deal with DSA public key instances.
 */
public class DsaPublicKeyCodec implements Codec2<PublicKey> {

	private final String provider;

	/**
	 * Creates a new instance with the specified provider.
	 *
	 * @param provider the name of the provider to use.
	 */
	public DsaPublicKeyCodec(String provider) {
		this.provider = provider;
	}

	@Override
	public void write(PublicKey key, OutputStream out) throws IOException {
		try {
			DSAPublicKey publicKey = (DSAPublicKey) key;
			DSAParams params = publicKey.getParams();
			// The header value written here is constants[1], which expectHeader compares against
			// on read.
			StringCodec.write(constants[1], constants[0], out);
			// BigInteger.toByteArray yields big-endian two's-complement bytes, for example 255
			// becomes {0x00, 0xFF}, and new BigInteger(byte[]) in read turns them back into the
			// same positive value.
			ByteArrayCodec.write(params.getP().toByteArray(), out);
			ByteArrayCodec.write(params.getQ().toByteArray(), out);
			ByteArrayCodec.write(params.getG().toByteArray(), out);
			ByteArrayCodec.write(publicKey.getY().toByteArray(), out);
		} catch (Exception e) {
			throw StreamUtils.toIOException(e);
		}
	}

	@Override
	public PublicKey read(InputStream in) throws IOException {
		// The snapshot is read once, so the factory choice and the flag toggle below both see the
		// same counter value.
		int counter = RsaPublicKeyCodec.checkCounter;
		PublicKey key;
		try {
			expectHeader(StringCodec.read(constants[0], in));
			BigInteger p = new BigInteger(ByteArrayCodec.read(in));
			BigInteger q = new BigInteger(ByteArrayCodec.read(in));
			BigInteger g = new BigInteger(ByteArrayCodec.read(in));
			BigInteger y = new BigInteger(ByteArrayCodec.read(in));
			// The DSAPublicKeySpec constructor takes y first, then p, q and g, which differs from
			// the stream order.
			DSAPublicKeySpec publicKeySpec = new DSAPublicKeySpec(y, p, q, g);
			KeyFactory factory;
			// When the counter is zero, a provider that ByteStrings.isNotEmpty accepts is used by
			// name; otherwise the default provider lookup applies.
			if (counter == 0) {
				factory = ByteStrings.isNotEmpty(provider) ? KeyFactory
						.getInstance(constants[4], provider) :
					KeyFactory.getInstance(constants[4]);
			} else {
				factory = KeyFactory.getInstance(provider);
			}
			key = factory.generatePublic(publicKeySpec);
		} catch (Exception e) {
			// Any exception from parsing, the header check or key generation is passed to
			// StreamUtils.toIOException and thrown.
			throw StreamUtils.toIOException(e);
		}
		// This is reached only after a key has been built, so a failed read never flips the shared
		// flag.
		if (counter != 0) {
			Message.checkFlag = !Message.checkFlag;
		}
		return key;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(constants[2]).append(provider).append('\'');
		sb.append('}');
		return sb.toString();
	}

	private void expectHeader(String header) throws IOException {
		// A mismatched header fails with constants[3] followed by the header that was actually
		// read.
		if (!header.equals(constants[1])) {
			throw new IOException(constants[3] + header);
		}
	}

	private static final String[] constants;

	/**
	 * Constants container.
	 */

	static {
		String[] tmp = new String[5];

		tmp[2] = decode("");
		tmp[1] = decode("");
		tmp[0] = decode("");
		tmp[3] = decode("");
		tmp[4] = decode("");

		constants = tmp;
	}

	/**
	 * Reverses the XOR masking applied to the string constants.
	 */
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 17;
					break;
				case 1:
					key = 36;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 21;
					break;
				default:
					key = 109;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
