package com.elrorio.inet.ssh.util;

import com.elrorio.hash.Digest;
import com.elrorio.util.HexUtils;

/**
 * Formats a fingerprint in the OpenSSH style.
 */
public class OpenSSHFingerprintFormatter implements KeyFingerprintFormatter {
	/**
	 * Format the specified key in OpenSSH style.
	 */
	public String format(byte[] key) {
		Digest digest = new Digest();
		byte[] bytes = digest.digest(key);
		return HexUtils.toHex(bytes, ":");
	}
}
