package com.elrorio.inet.ssh.util;

import com.elrorio.util.ArgChecks;

import java.net.InetAddress;

/**
 * A host key verifier that identifies each host key by its fingerprint
 * and accepts only keys whose fingerprints are registered for the host
 * in a {@link SshHostKeys} repository.
 */
public class HostKeyFingerprintVerifier implements HostKeyVerifier {
	private final KeyFingerprintFormatter formatter;
	private final SshHostKeys knownKeys;
	private static final String[] STRINGS = {
		decode(""),
		decode("")
	};
	
	/**
	 * Create a new instance using the specified fingerprint formatter
	 * and known host keys repository.
	 */
	public HostKeyFingerprintVerifier(KeyFingerprintFormatter formatter, SshHostKeys knownKeys) {
    	ArgChecks.checkNotNull(formatter);
		this.formatter = formatter;

    	ArgChecks.checkNotNull(knownKeys);
    	this.knownKeys = knownKeys;
	}
	
	/**
	 * Create a new instance using the built-in OpenSSH fingerprint
	 * formatter and the specified known host keys repository.
	 */
	public HostKeyFingerprintVerifier(SshHostKeys knownKeys) {
		this(new OpenSSHFingerprintFormatter(), knownKeys);
	}

	/**
	 * Verifies the <code>key</code> by checking the 
	 * <code>knownKeys</code> repository to determine if the remote 
	 * host's public key has been "accepted" in the past.
	 */
	public void verify(InetAddress host, byte[] key) throws VerificationException {
		String fingerprint = formatter.format(key);
		if (!knownKeys.isKnownKey(host, fingerprint)) {
			throw new VerificationException();
		}
	}
	
	/**
	 * @return The SshHostKeys repository used to track known
	 * host keys.
	 */
	public SshHostKeys getKnownKeys() {	return knownKeys; }

	/**
	 * @return A verbose representation of this instance, including
	 * a textual representation of <code>knownKeys</code>.
	 */
	@Override
	public String toString() {
		return STRINGS[0] + formatter + STRINGS[1] + knownKeys + '}';
	}

	/**
	 * Reverses the XOR masking applied to the embedded string constants.
	 */
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 91;
					break;
				case 1:
					mask = 66;
					break;
				case 2:
					mask = 83;
					break;
				case 3:
					mask = 115;
					break;
				default:
					mask = 32;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
}
