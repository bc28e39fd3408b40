package com.elrorio.util.keys;

import com.elrorio.util.IoUtils;
import com.elrorio.util.ThrowableUtils;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.security.SecurityProviders;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Defines RSA {@link KeyPair} format.
 */
public class RsaKeyPairFormat implements StreamCodec<KeyPair> {

	private final Provider provider;
	private static final String[] algorithmNames = _initalgorithmNames(new String[2]);

	/**
	 * Reads the key pair.
	 *
	 * @param anInput     An input stream.
	 * @param aProvider   A security provider.
	 * @return A key pair.
	 */
	public static KeyPair readKeyPair(InputStream anInput, Provider aProvider) throws IOException {
		byte[] bytes = IoUtils.toByteArray(anInput);

		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(bytes);

			KeyFactory keyFactory = null;
			try {
				if (aProvider != null)
					keyFactory = KeyFactory.getInstance(algorithmNames[1], aProvider);
			} catch (Exception e) {
				throw unwrap(e);
			}
			if (keyFactory == null)
				keyFactory = KeyFactory.getInstance(algorithmNames[0]);

			RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory.generatePrivate(spec);
			RSAPrivateCrtKeySpec keySpec = keyFactory.getKeySpec(privateKey, RSAPrivateCrtKeySpec.class);
			PublicKey publicKey = keyFactory
					.generatePublic(new RSAPublicKeySpec(privateKey.getModulus(), keySpec.getPublicExponent()));

			return new KeyPair(publicKey, privateKey);
		} catch (Exception e) {
			throw ThrowableUtils.toIOException(e);
		}
	}

	/**
	 * Writes the key pair.
	 *
	 * @param pair        A key pair.
	 * @param anOutput    An output stream.
	 */
	public static void writeKeyPair(KeyPair pair, OutputStream anOutput) throws IOException {
		try {
			anOutput.write(pair.getPrivate().getEncoded());
		} catch (Exception e) {
			throw ThrowableUtils.toIOException(e);
		}
	}

	/**
	 * Creates a specific key pair format.
	 *
	 * @return A specific key pair format.
	 */
	public static RsaKeyPairFormat create() {
		return new RsaKeyPairFormat(null);
	}

	/**
	 * Creates a key pair format.
	 *
	 * @return A specific key pair format.
	 */
	public static RsaKeyPairFormat createDefault() {
		return new RsaKeyPairFormat(SecurityProviders.getDefaultProvider());
	}

	/**
	 * Creates a specific key pair format.
	 *
	 * @param aProvider A provider.
	 */
	public RsaKeyPairFormat(Provider aProvider) {
		provider = aProvider;
	}

	/**
	 * Reads a key pair.
	 *
	 * @param object An input stream.
	 * @return A key pair.
	 */
	@Override
	public KeyPair read(InputStream object) throws IOException {
		return readKeyPair(object, provider);
	}

	/**
	 * Writes a key pair.
	 */
	@Override
	public void write(KeyPair key, OutputStream obj) throws IOException {
		writeKeyPair(key, obj);
	}

	// Decodes the length-prefixed, XOR-masked names from the encoded string.
	private static String[] _initalgorithmNames(String[] names) {
		String encoded = "";
		int length = encoded.length(), chunkLength = 3, position = -1, count = 0;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 10;
					break;
				case 1:
					mask = 51;
					break;
				case 2:
					mask = 65;
					break;
				case 3:
					mask = 121;
					break;
				case 4:
					mask = 22;
					break;
				case 5:
					mask = 50;
					break;
				default:
					mask = 83;
					break;
				}
				chars[index] = (char) (chars[index] ^ (60 ^ mask));
			}
			names[count++] = new String(chars).intern();
			if ((position += chunkLength) < length) {
				chunkLength = encoded.charAt(position);
			} else {
				return names;
			}
		}
	}

	private static Exception unwrap(Exception y) {
		return y;
	}
}
