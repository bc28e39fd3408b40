/*
 * Reads a text-armoured private key. The first and last lines must be begin and end markers naming
 * the subclass's algorithm. Named header lines give the processing type and the cipher with its
 * hex IV, and the remaining lines are base64-decoded into a Record. If the record is encrypted, it
 * is decrypted with a KeyFactory built from the passphrase and IV plus the cipher factory
 * registered in the constructor. The subclass's restoreKeyPair(Record) then turns the bytes into a
 * KeyPairSpec and a KeyPair. Malformed text surfaces as IllegalArgumentException, and read or
 * crypto failures as FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64Codec;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.StringSplitter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

public abstract class OpenSSHFormat implements KeyPairFormat {
	private static final String chars;
	private static final String endChars;
	private static final String suffixP;
	private static final String startChars = "";
	private static final String procType;
	private static final String DEK;
	private static final String comment = "";
	private static final String charsetName;
	private final Base64Codec base64Codec = new Base64Codec();
	private final CipherFactory cipherFactory = new CipherFactory();
	/**
	 * Branches in this package take their full parsing path when this is zero, its default value.
	 */
	public static int unusedFlag;
	private static final String[] stringTable;

	static {
		suffixP = "".intern();
		procType = "".intern();
		endChars = "".intern();
		chars = "".intern();
		charsetName = "".intern();
		DEK = "".intern();
		stringTable = new String[4];
		stringTable[0] = "".intern();
		stringTable[1] = "".intern();
		stringTable[2] = "".intern();
		stringTable[3] = "".intern();
	}

	protected OpenSSHFormat() {
		// Registers one cipher entry with this instance's own factory before any record is
		// decrypted with it.
		cipherFactory.add(stringTable[3], stringTable[2], 24);
	}

	public KeyPair restoreKeyPair(byte[] bytes, String passphrase) throws FormatException {
		ArgChecks.checkNotNull(bytes);
		ArgChecks.checkNotNull(passphrase);
		Record record = parseRecord(bytes);
		try {
			if (record.isEncrypted()) {
				KeyFactory keyFactory = new KeyFactory(passphrase, record.getIv());
				record = record.decrypt(cipherFactory, keyFactory);
			}
			// Subclasses receive the record after decryption whenever it was encrypted.
			KeyPairSpec kps = restoreKeyPair(record);
			return kps.toKeyPair();
		} catch (IOException e) {
			throw new FormatException(e.getMessage());
		} catch (GeneralSecurityException e) {
			throw new FormatException(e.getMessage());
		}
	}

	protected abstract String getAlgorithm();

	protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

	private Record parseRecord(byte[] keyBytes) {
		int flag = unusedFlag;
		// Any failure while parsing, including a missing line or bad hex, is rethrown as
		// IllegalArgumentException with a fixed message, and the cause is dropped.
		try {
			String[] textLines = extractBodyLines(new String(keyBytes, charsetName));
			String procTypeStr = findValue(procType, textLines);
			String[] procTypeParts = StringSplitter.split(procTypeStr, "", false);
			if (flag == 0) {
				// A processing-type value with fewer than two parts is treated as empty; otherwise
				// only its first part is kept.
				procTypeStr = procTypeParts.length < 2 ? "" : procTypeParts[0];
			} else {
				procTypeStr = procTypeParts[0];
			}
			String dekInfoStr = findValue(DEK, textLines);
			String[] dekParts = StringSplitter.split(dekInfoStr, "", false);
			String cipherName;
			if (flag == 0) {
				// Without both a cipher name part and an IV part, a default cipher name and an
				// empty IV are used.
				cipherName = dekParts.length < 2 ? stringTable[1] : dekParts[0];
			} else {
				cipherName = dekParts[0];
			}
			byte[] ivBytes;
			if (flag == 0) {
				ivBytes = dekParts.length >= 2 ? hexToBytes(dekParts[1].trim()) : new byte[0];
			} else {
				ivBytes = new byte[dekParts.length];
			}
			byte[] keyPairData = decodeBody(textLines);
			return new Record(getAlgorithm(), procTypeStr, cipherName, ivBytes, keyPairData);
		} catch (Exception e) {
			throw new IllegalArgumentException(stringTable[0]);
		}
	}

	private String[] extractBodyLines(String text) throws IOException {
		int flag = unusedFlag;
		BufferedReader reader = new BufferedReader(new StringReader(text));
		// Empty text makes readLine return null, so this throws, and parseRecord reports that as
		// IllegalArgumentException.
		ArgChecks.checkArgument(reader.readLine().startsWith(chars + getAlgorithm() + suffixP), stringTable[0]);

		List linesList = new ArrayList();
		String line = reader.readLine();
		while (line != null) {
			linesList.add(line);
			line = reader.readLine();
			if (flag != 0) {
				return (String[]) linesList.toArray(new String[linesList.size()]);
			}
		}
		// The end marker must be the very last line. Trailing text, or no lines after the begin
		// marker, makes this check or the removal fail.
		String lastLine = (String) linesList.remove(linesList.size() - 1);
		ArgChecks.checkArgument(lastLine.startsWith(endChars + getAlgorithm() + suffixP), stringTable[0]);

		String[] textLines = (String[]) linesList.toArray(new String[linesList.size()]);
		return textLines;
	}

	private String findValue(String name, String[] keyGenLines) {
		int flag = unusedFlag;
		for (int i = 0; i < keyGenLines.length; i++) {
			String line = keyGenLines[i];
			if (flag != 0) {
				return line;
			}
			if (line.startsWith(name)) {
				// Returns the first matching header's text after its name, trimmed; an empty
				// string is returned when no line starts with the name.
				return line.substring(name.length()).trim();
			}
		}
		return "";
	}

	private byte[] hexToBytes(String hexStr) {
		// Two hex digits make one byte, e.g. "0A1B" gives 0x0A, 0x1B. An odd digit count or a
		// non-hex digit throws, which parseRecord turns into IllegalArgumentException.
		byte[] bytes = new byte[hexStr.length() / 2];
		for (int i = 0; i < hexStr.length(); i += 2) {
			if (unusedFlag != 0) return bytes;
			bytes[i / 2] = (byte) Integer.parseInt(hexStr.substring(i, i + 2), 16);
		}
		return bytes;
	}

	private byte[] decodeBody(String[] textLines) {
		int flag = unusedFlag;
		StringBuffer bodyBuffer = new StringBuffer();
		int i = 0;
		// skip the header lines in front of the encoded key
		while (flag == 0 && i < textLines.length && textLines[i].indexOf("") >= 0) {
			i++;
		}
		// Body lines are joined with no separator before base64 decoding.
		for (; i < textLines.length; i++) {
			bodyBuffer.append(textLines[i]);
			if (flag != 0) {
				break;
			}
		}
		return base64Codec.decode(bodyBuffer.toString().toCharArray());
	}

	@Override
	public boolean equals(Object obj) {
		Object obj1 = this;
		if (unusedFlag == 0) {
			if (obj1 == obj) {
				return true;
			}
			obj1 = obj;
		}
		if (obj1 == null) {
			return false;
		}
		// Two distinct instances are equal exactly when their concrete classes match.
		return getClass().equals(obj.getClass());
	}
}
