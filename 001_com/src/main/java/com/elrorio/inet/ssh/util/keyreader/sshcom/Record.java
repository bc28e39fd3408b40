/*
 * Holds one key entry: the key algorithm name, the name of the cipher protecting it, a map of
 * comment entries and the raw key pair bytes. Instances never change. decrypt and encrypt run the
 * whole byte blob through a cipher from the CipherFactory, keyed by the IKeyFactory, and return a
 * new Record. The format classes read the plain bytes through getKeyPairData. A record counts as
 * encrypted whenever its cipher name differs from NO_ENCRYPTION, ignoring case.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.ArgChecks;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Record {

	/**
	 * The cipher name that marks plain data; decrypt stamps it on its result.
	 */
	public static final String NO_ENCRYPTION = decode("");
	private final String algorithm;
	private final String encryptionAlgorithm;
	private final Map comments;
	private final byte[] keyPairData;
	private static String[] labels = new String[] {
		decode(""), decode(""), decode("")
	};

	// Unmasks a stored string: each char is XORed with a repeating five-value key.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 16;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 64;
					break;
				case 3:
					mask = 72;
					break;
				default:
					mask = 22;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	public Record(String algorithm, String encryptionAlgorithm, Map comments, byte[] keyPairData) {
		ArgChecks.checkNotNull(algorithm);
		ArgChecks.checkNotNull(encryptionAlgorithm);
		ArgChecks.checkNotNull(comments);
		ArgChecks.checkNotNull(keyPairData);
		this.algorithm = algorithm;
		this.encryptionAlgorithm = encryptionAlgorithm;
		// The map and the byte array are copied so that later changes by the caller do not alter
		// this record; the map copy is shallow.
		this.comments = new HashMap(comments);
		this.keyPairData = (byte[]) keyPairData.clone();
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public boolean isEncrypted() {
		return !encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
	}

	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public String getComment(String commentKey) {
		// Returns null for a key with no entry. Values are cast to String, so a non-string value
		// supplied in the constructor's map fails here with ClassCastException.
		return (String) comments.get(commentKey);
	}

	public Iterator comments() {
		// Yields comment keys only; look up each value with getComment.
		return comments.keySet().iterator();
	}

	public byte[] getKeyPairData() {
		// Returns a fresh copy on every call, so callers may modify it without touching this
		// record.
		return (byte[]) keyPairData.clone();
	}

	public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory)
			throws FormatException {
		ArgChecks.checkNotNull(cipherFactory);
		ArgChecks.checkNotNull(keyFactory);
		// A plain record is returned as it is, so decrypting an already decrypted record does
		// nothing.
		if (!isEncrypted()) {
			return this;
		}
		try {
			// The whole blob is processed in one doFinal. Any failure in building or running the
			// cipher surfaces as FormatException carrying only the original message.
			byte[] decrypted = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
			return new Record(algorithm, NO_ENCRYPTION, comments, decrypted);
		}
		catch (Exception e) {
			throw new FormatException(e.getMessage());
		}
	}

	public Record encrypt(String cipherAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory)
			throws FormatException {
		ArgChecks.checkNotEmpty(cipherAlgorithm);
		ArgChecks.checkNotNull(cipherFactory);
		ArgChecks.checkNotNull(keyFactory);
		try {
			// Encrypts the current bytes whatever their state, and records cipherAlgorithm as the
			// new encryption name.
			byte[] encrypted = cipherFactory.createEncipher(cipherAlgorithm, keyFactory).doFinal(keyPairData);
			return new Record(algorithm, cipherAlgorithm, comments, encrypted);
		}
		catch (Exception e) {
			throw new FormatException(e.getMessage());
		}
	}

	public String toString() {
		// Concatenates the algorithm, labels[2], and then labels[1] for encrypted records or
		// labels[0] for plain ones.
		return algorithm + labels[2] + (isEncrypted() ? labels[1] : labels[0]);
	}

}
