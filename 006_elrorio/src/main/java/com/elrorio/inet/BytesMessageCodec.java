/*
 * Serializes and parses the message type with type id 30, whose payload is a single byte array.
 * write casts the command to NumericValueMessage and hands its bytes to BytesCodec2. read does the
 * reverse and attaches the session to the new message. getClasses resolves the message class by
 * name on first use and keeps it in a static field that all instances share.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for messages carrying a single byte array.
 */
public final class BytesMessageCodec implements ProtocolCodecType {

	/**
	 * Computed once when the class initializes. decode changes the array that toChars returns, so
	 * the two calls must stay nested in this order.
	 */
	private static final String encodedStrings = decode(toChars(""));

	static Class cachedClass;

    public int getTypeId() {
        return 30;
    }

	public Class[] getClasses() {
		// Not synchronized, so two first calls at the same time may each call loadClass. Both
		// store a result from Class.forName for the same name.
		if (cachedClass == null) {
			cachedClass = loadClass(encodedStrings);
		}
		return new Class[] { cachedClass };
	}

	public void write(final Command message, final OutputStream outputStream) throws IOException {
        // Any other command type fails here with ClassCastException before anything is written.
        final NumericValueMessage numericMessage = (NumericValueMessage) message;
        BytesCodec2.write(numericMessage.getBytes(), outputStream);
    }

    public Command read(final Session session, final InputStream inputStream) throws IOException {
        final byte[] bytes = BytesCodec2.read(inputStream);
        return new NumericValueMessage(session, bytes);
    }

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
	 * the original as its cause, so getClasses need not declare it.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		// Only a one-character input is changed here. It is XORed with the same constant that
		// decode uses at every fifth position. Longer inputs pass through unchanged.
		if (chars.length == 1) {
			chars[0] ^= 0x2e;
		}
		return chars;
	}

	// XOR-decodes an obfuscated string and interns the result
	private static String decode(char[] chars) {
		// The key repeats every five characters, chosen by index mod 5. The array is changed in
		// place and the resulting String is interned.
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 90;
					break;
				case 1:
					key = 78;
					break;
				case 2:
					key = 2;
					break;
				case 3:
					key = 84;
					break;
				default:
					key = 46;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
