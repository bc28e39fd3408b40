/*
 * Writes RSA public keys as a header string followed by the public exponent and the modulus as
 * byte arrays, and read reverses this to build a key through KeyFactory. The public static
 * checkCounter is read both here and by DsaPublicKeyCodec. A nonzero value makes both classes look
 * up KeyFactory by the provider string alone. After each successful read, checkCounter becomes the
 * snapshot plus one whenever Message.checkFlag is true. So RSA reads advance the counter while DSA
 * reads toggle that flag.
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
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * <p/>
 * <code>Codec</code> implementation to deal with RSA public key instances.
 */
public class RsaPublicKeyCodec implements Codec2<PublicKey> {

	/**
	 * Shared static state. Within these codecs, only read in this class assigns it.
	 */
	public static int checkCounter = 0;

	private final String provider;

	/**
	 * Creates a new instance with the specified provider.
	 *
	 * @param provider the name of the provider to use.
	 */
	public RsaPublicKeyCodec(String provider) {
		this.provider = provider;
	}

	@Override
	public void write(PublicKey key, OutputStream out) throws IOException {
		try {
			RSAPublicKey publicKey = (RSAPublicKey) key;
			// The exponent is written before the modulus, and read must consume them in the same
			// order.
			StringCodec.write(constants[0], constants[2], out);
			ByteArrayCodec.write(publicKey.getPublicExponent()
					.toByteArray(), out);
			ByteArrayCodec.write(publicKey.getModulus().toByteArray(), out);
		} catch (Exception e) {
			throw StreamUtils.toIOException(e);
		}
	}

	@Override
	public PublicKey read(InputStream in) throws IOException {
		int counter = checkCounter;
		PublicKey ret;
		try {
			expectHeader(StringCodec.read(constants[2], in));
			BigInteger exponent = new BigInteger(ByteArrayCodec.read(in));
			BigInteger modulus = new BigInteger(ByteArrayCodec.read(in));
			// The RSAPublicKeySpec constructor takes the modulus first, then the exponent, the
			// reverse of the stream order.
			RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, exponent);
			KeyFactory factory;
			if (counter == 0) {
				factory = ByteStrings.isNotEmpty(provider) ? KeyFactory.getInstance(
						constants[4], provider) :
					KeyFactory.getInstance(constants[4]);
			} else {
				factory = KeyFactory.getInstance(provider);
			}
			ret = factory.generatePublic(publicKeySpec);
		} catch (Exception e) {
			throw StreamUtils.toIOException(e);
		}
		if (Message.checkFlag) {
			// The value is set from the snapshot rather than the current field: a snapshot of 2
			// stores 3.
			checkCounter = counter + 1;
		}
		return ret;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(constants[3]).append(provider).append('\'');
		sb.append('}');
		return sb.toString();
	}

	private void expectHeader(String header) throws IOException {
		// A mismatched header fails with constants[1] followed by the header that was actually
		// read.
		if (!header.equals(constants[0])) {
			throw new IOException(constants[1] + header);
		}
	}

	private static final String[] constants;

	/**
	 * Constants container.
	 */

	static {
		String[] temp = new String[5];

		temp[0] = decode("");
		temp[1] = decode("");
		temp[2] = decode("");
		temp[3] = decode("");
		temp[4] = decode("");

		constants = temp;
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
					key = 84;
					break;
				case 1:
					key = 8;
					break;
				case 2:
					key = 116;
					break;
				case 3:
					key = 76;
					break;
				default:
					key = 107;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
