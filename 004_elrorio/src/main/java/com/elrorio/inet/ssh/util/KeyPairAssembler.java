package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A "provider"-style utility class for restoring a KeyPair from various 
 * data representations. Built-in formats include:
 * <ul><li>OpenSSH RSA and DSA key formats</li>
 * <li>Putty RSA and DSA key formats</li>
 * <li>SSH.com RSA and DSA key formats</li>
 * <li>Vandyke RSA and DSA key formats</li></ul>
 * Custom formats can be plugged-in by implementing
 * {@link KeyPairFormat} and using <code>addFormat</code>.
 */
public class KeyPairAssembler {
    private static final String charsetName 	= decode("");
	private static final int BUFFER_SIZE = 128;

	private final List formats = new ArrayList();

	private static final String[] STRINGS = {
		decode(""),
		decode("")
	};

    /**
     * Create a new instance with all built-in formats already configured.
     */
	public KeyPairAssembler() {
		addFormat(new com.elrorio.inet.ssh.util.keyreader.openssh.RSAFormat());
		addFormat(new com.elrorio.inet.ssh.util.keyreader.openssh.DSAFormat());
		addFormat(new com.elrorio.inet.ssh.util.keyreader.putty.RSAFormat());
		addFormat(new com.elrorio.inet.ssh.util.keyreader.putty.DSAFormat());
		addFormat(new com.elrorio.inet.ssh.util.keyreader.sshcom.RSAFormat());
		addFormat(new com.elrorio.inet.ssh.util.keyreader.sshcom.DSAFormat());
		addFormat(new com.elrorio.inet.ssh.util.keyreader.vandyke.RSAFormat());
		addFormat(new com.elrorio.inet.ssh.util.keyreader.vandyke.DSAFormat());
	}

    /**
     * Test if the specified format is registered with this instance.
     * @return True if the specified format is already known, false otherwise.
     */
	public boolean containsFormat(KeyPairFormat format) {
		ArgChecks.checkNotNull(format);
		return formats.contains(format);
	}

    /**
     * Add a new format to this instance.
     */
	public void addFormat(KeyPairFormat format) {
		ArgChecks.checkArgument(!containsFormat(format), STRINGS[1]);
		formats.add(format);
	}

    /**
     * Remove a known format from this instance.
     */
	public void removeFormat(KeyPairFormat format) {
		formats.remove(format);
	}

	/**
	 * Assemble a public-private key pair from the specified raw data.
	 * @param data raw key data in one of the formats registered with this instance.
	 * @param passphrase a decryption passphrase.
	 * @return a KeyPair instance.
	 * @throws FormatException can't restore a keypair from the specified
	 * <code>data</code>.
	 */
	public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {
		ArgChecks.checkNotNull(data);
        ArgChecks.checkNotNull(passphrase);

		Iterator iterator = formats.iterator();
		while (iterator.hasNext()) {
			KeyPairFormat format = (KeyPairFormat) iterator.next();
			try {
				return format.restoreKeyPair(data, passphrase);
			} catch (Exception ignore) { }	// try the next registered format
		}
		throw new FormatException(STRINGS[0]);
	}

    /**
     * Assemble a public-private key pair from the specified input stream.
     * @return a KeyPair instance.
     * @throws FormatException can't restore a keypair from the source of
     * <code>inputStream</code>.
     * @throws IOException on I/O error accessing <code>inputStream</code>.
     */
	public KeyPair restoreKeyPair(InputStream inputStream, String passphrase) throws FormatException, IOException {
		ArgChecks.checkNotNull(inputStream);
        ArgChecks.checkNotNull(passphrase);

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		byte[] data = new byte[BUFFER_SIZE];
		int read = inputStream.read(data);
		while (read != -1) {
			buffer.write(data, 0, read);
			read = inputStream.read(data);
		}

		return restoreKeyPair(buffer.toByteArray(), passphrase);
	}

	/**
	 * Assemble a public-private key pair from the specified file.
	 * @param file key data in <code>file</code> must be readable.
	 * @return a KeyPair instance.
	 * @throws FormatException can't restore a keypair from the source of
	 * <code>file</code>.
	 * @throws IOException on I/O error accessing <code>file</code>.
	 */
	public KeyPair restoreKeyPair(File file, String passphrase) throws FormatException, IOException {
		FileInputStream inputStream = new FileInputStream(file);
		try {
			return restoreKeyPair(inputStream, passphrase);
		} finally {
			IoUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * Assemble a public-private key pair from the specified string.
	 * @return a KeyPair instance.
	 * @throws FormatException can't restore a keypair from the specified
	 * <code>data</code>.
	 */
	public KeyPair restoreKeyPair(String data, String passphrase) throws FormatException {
		try {
			return restoreKeyPair(data.getBytes(charsetName), passphrase);
		} catch (UnsupportedEncodingException e) {
			throw new FormatException(e.getMessage());
		}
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
					mask = 10;
					break;
				case 1:
					mask = 113;
					break;
				case 2:
					mask = 113;
					break;
				case 3:
					mask = 50;
					break;
				default:
					mask = 78;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
}
