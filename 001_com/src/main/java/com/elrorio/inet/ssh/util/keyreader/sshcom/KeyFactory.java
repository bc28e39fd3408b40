/*
 * Turns a passphrase into symmetric keys and IVs for the cipher factory. The passphrase is stored
 * as bytes in a fixed charset at construction. createKey fills a buffer whose length is a multiple
 * of 16 by repeatedly hashing the passphrase together with the bytes already produced, then cuts
 * the buffer to the requested size. createIv returns a zero-filled array of the requested length.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.ArgChecks;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory
		implements IKeyFactory {

	private static final String digestAlgorithm = decode("");
	/**
	 * Bytes taken from each digest output; the digest algorithm must produce at least this many
	 * bytes, or the copy in createKey fails.
	 */
	private static final int blockSize = 16;
	private static final String charset = decode("");
	private static String errorMessage = decode("");
	private final byte[] passphrase;

	// Unmasks a stored string: each char is XORed with a repeating five-value key.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 29;
					break;
				case 1:
					mask = 91;
					break;
				case 2:
					mask = 3;
					break;
				case 3:
					mask = 76;
					break;
				default:
					mask = 85;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	public KeyFactory(String passphrase) {
		ArgChecks.checkNotNull(passphrase);
		try {
			// An unsupported charset is rethrown as an unchecked exception that keeps only the
			// message.
			this.passphrase = passphrase.getBytes(charset);
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public String getPassphrase() {
		try {
			return new String(passphrase, charset);
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public Key createKey(String algorithm, int keySize) {
		try {
			MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
			byte[] keyBytes = new byte[paddedKeyLength(keySize)];
			// Block i is the digest of the passphrase followed by keyBytes[0..i). The first block
			// hashes the passphrase alone, and the second hashes the passphrase plus the first 16
			// bytes. digest() resets the digest, so each block starts fresh.
			for (int i = 0; i <= keyBytes.length - blockSize; i += blockSize) {
				digest.update(passphrase);
				digest.update(keyBytes, 0, i);
				System.arraycopy(digest.digest(), 0, keyBytes, i, blockSize);
			}
			// Only the first keySize bytes become the key: keySize 24 uses a 32-byte buffer of two
			// blocks and keeps 24. Any failure, including an unknown digest name, becomes a
			// RuntimeException with the message only.
			return new SecretKeySpec(keyBytes, 0, keySize, algorithm);
		}
		catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public byte[] createIv(int blockSize) {
		// Negative sizes are rejected, and zero yields an empty array.
		ArgChecks.checkNotLessThan(blockSize, 0L, errorMessage);
		return new byte[blockSize];
	}

	private int paddedKeyLength(int keyLength) {
		// Examples: 5 becomes 16, 16 stays 16, and 24 rounds up to 32, so at least one full block
		// is always produced.
		int paddedLength = keyLength > blockSize ? keyLength : blockSize;
		int rem = paddedLength % blockSize;
		if (rem != 0) {
			paddedLength += blockSize - rem;
		}
		return paddedLength;
	}

}
