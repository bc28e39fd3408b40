/*
 * Builds an RsaKeyPair from a CipherContext: the key bytes are read as a public blob and the
 * payload as private key data, both through LengthPrefixedReader2. Each part must begin with a
 * type string that matches keyTypeTag, ignoring case, or Assert.isTrue fails with errorMessage.
 * The resulting pair is labelled with algorithmName, which getKeyType also returns.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Used to decode a file containing RSA key information into a
 * {@link com.elrorio.inet.RsaKeyPair}.
 */
public final class RsaKeyPairDecoder extends KeyPairParser
{
	private static final String algorithmName;
	private static final String keyTypeTag;
	private static final String errorMessage = decodeChars(toDecodedChars(""));

	/**
	 * Static initializers run in textual order, so errorMessage is already set before this block
	 * runs. All three constants are ready before any instance method runs.
	 */
	static
	{
		keyTypeTag = decodeChars(toDecodedChars(""));
		algorithmName = decodeChars(toDecodedChars(""));
	}

	protected String getKeyType()
	{
		return algorithmName;
	}

	protected RsaKeyPair decodeFile(CipherContext rawKey) throws IOException
	{
		RSAPublicKeySpec publicKey = parseBlob(rawKey.getKey());
		RSAPrivateKeySpec privateKey = parsePrivateKey(rawKey.getPayload());
		return new RsaKeyPair(algorithmName, publicKey, privateKey);
	}

	private RSAPublicKeySpec parseBlob(byte[] blob) throws IOException
	{
		LengthPrefixedReader2 reader = new LengthPrefixedReader2(new ByteArrayInputStream(blob));
		String rawKeyType = reader.readString();
		Assert.isTrue(keyTypeTag.equalsIgnoreCase(rawKeyType), errorMessage);
		// The public blob stores the exponent before the modulus, but RSAPublicKeySpec takes the
		// modulus first, so the two are swapped in the constructor call below.
		BigInteger exponent = reader.readBigInteger();
		BigInteger modulus = reader.readBigInteger();
		return new RSAPublicKeySpec(modulus, exponent);
	}

	private RSAPrivateKeySpec parsePrivateKey(byte[] raw) throws IOException
	{
		LengthPrefixedReader2 reader = new LengthPrefixedReader2(new ByteArrayInputStream(raw));
		String rawKeyType = reader.readString();
		Assert.isTrue(keyTypeTag.equalsIgnoreCase(rawKeyType), errorMessage);
		// The field order differs from the public blob: the modulus comes first here, and the
		// value after it is read only to move past it to the private exponent.
		BigInteger modulus = reader.readBigInteger();
		reader.readBigInteger(); //discard public exponent
		BigInteger privateExponent = reader.readBigInteger();
		return new RSAPrivateKeySpec(modulus, privateExponent);
	}

	// Reverses the XOR masking of the string constants.
    private static char[] toDecodedChars(final String input) {
		final char[] raw = input.toCharArray();
		if (raw.length == 1) {
			raw[0] ^= 64;
		}
		return raw;
	}

	private static String decodeChars(final char[] input) {
		final char[] out = input;
		for (int i = 0, len = out.length; i < len; i++) {
			out[i] ^= switch (i % 5) {
				case 0 -> 80;
				case 1 -> 33;
				case 2 -> 3;
				case 3 -> 13;
				default -> 64;
			};
		}
		return new String(out).intern();
	}
}
