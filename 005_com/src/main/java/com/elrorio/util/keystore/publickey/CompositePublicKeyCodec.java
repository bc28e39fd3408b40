package com.elrorio.util.keystore.publickey;

import com.elrorio.util.io.Codec2;
import com.elrorio.util.io.StreamWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

/**
 * <p/>
 * <code>StreamWriter</code> implementation to deal with public keys. Currently supported only RSA and DSA.
 */
public class CompositePublicKeyCodec implements StreamWriter<PublicKey> {

	private final RsaPublicKeyCodec rsaCodec;
	private final DsaPublicKeyCodec dsaCodec;

	/**
	 * Creates a new instance with the specified provider.
	 *
	 * @param provider the name of the provider to use.
	 */
	public CompositePublicKeyCodec(String provider) {
		rsaCodec = new RsaPublicKeyCodec(provider);
		dsaCodec = new DsaPublicKeyCodec(provider);
	}

	@Override
	public void write(PublicKey key, OutputStream out) throws IOException {
		Codec2<PublicKey> codec = key instanceof RSAPublicKey ? rsaCodec :
			dsaCodec;
		codec.write(key, out);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(constants[0]).append(rsaCodec).append(constants[1])
				.append(dsaCodec);
		sb.append('}');
		return sb.toString();
	}

	private static final String[] constants;

	/**
	 * Constants container.
	 */

	static {
		String[] tmp = new String[2];

		tmp[0] = decode("");
		tmp[1] = decode("");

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
					key = 100;
					break;
				case 1:
					key = 47;
					break;
				case 2:
					key = 1;
					break;
				case 3:
					key = 15;
					break;
				default:
					key = 113;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
