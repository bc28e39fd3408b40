/*
 * Converts RSA public keys to and from the SSH wire form of two mpints: public exponent e, then
 * modulus n. Reading turns them into a PublicKey through a KeyFactory for the provider chosen at
 * construction, and writing emits the same two values in the same order.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public class RsaPublicKeyCodec implements StreamCodec<PublicKey> {
	private static final String keyFactoryName;

	/**
	 * Holds a provider name (String) or Provider object; read picks the matching KeyFactory lookup
	 * by runtime type, and anything else, null included, falls back to the platform default.
	 */
	private final Object provider;

	public static RsaPublicKeyCodec codecFor(String provider) {
		return new RsaPublicKeyCodec(provider);
	}

	public static RsaPublicKeyCodec codecFor(Provider provider) {
		return new RsaPublicKeyCodec(provider);
	}

	private RsaPublicKeyCodec(Object provider) {
		this.provider = provider;
	}

	@Override
	public PublicKey read(InputStream in) throws IOException {
		BigInteger e = MpintCodec.readValue(in);
		BigInteger n = MpintCodec.readValue(in);

		try {
			// RSAPublicKeySpec takes the modulus first, the reverse of the wire order read above.
			RSAPublicKeySpec keyspec = new RSAPublicKeySpec(n, e);

			KeyFactory kf = provider instanceof String ? KeyFactory.getInstance(keyFactoryName, (String) provider) :
				(provider instanceof Provider ? KeyFactory.getInstance(keyFactoryName, (Provider) provider) :
					KeyFactory.getInstance(keyFactoryName));

			return kf.generatePublic(keyspec);
		} catch (Exception e1) {
			throw new IOException(e1);
		}
	}

	@Override
	public void write(PublicKey key, OutputStream out) throws IOException {
		// A key that is not an RSAPublicKey fails here with ClassCastException before anything is
		// written.
		RSAPublicKey rsa = (RSAPublicKey) key;
		MpintCodec.writeValue(rsa.getPublicExponent(), out);
		MpintCodec.writeValue(rsa.getModulus(), out);
	}

	static {
		// Computes keyFactoryName once at class load by XORing each character with one of five
		// keys, chosen by index modulo 5.
		char[] chars = "".toCharArray();
		int length = chars.length;
		for (int i = 0; length > i; i++) {
			char c = chars[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 116;
					break;
				case 1:
					key = 20;
					break;
				case 2:
					key = 96;
					break;
				case 3:
					key = 77;
					break;
				default:
					key = 32;
					break;
			}
			chars[i] = (char) (c ^ key);
		}
		keyFactoryName = new String(chars).intern();
	}
}
