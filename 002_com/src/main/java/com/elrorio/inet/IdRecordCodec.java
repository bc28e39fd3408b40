/*
 * Codec for wire type id 99, whose command carries a single unsigned integer value. write casts
 * the command to JobIdCommand and emits that value, and read reads one value and wraps it in a
 * JobIdCommand for the session. getClasses loads the handled class by name on first use and caches
 * it in a static field.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IdRecordCodec implements ProtocolCodecType {
	public int getTypeId() {
		return 99;
	}

	public Class[] getClasses() {
		return new Class[] { cachedClass == null ? (cachedClass = loadClass(encodedClassName)) : cachedClass };
	}

	public void write(Command cmd, OutputStream os) throws IOException {
		// Any command other than a JobIdCommand throws ClassCastException here.
		JobIdCommand command = (JobIdCommand) cmd;
		UnsignedInt.writeUInt(command.getValue(), os);
	}

	public Command read(Session session, InputStream is) throws IOException {
		long value = UnsignedInt.readUInt(is);
		return new JobIdCommand(session, value);
	}

	static final Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// A missing class surfaces as an unchecked NoClassDefFoundError with the original
			// exception as its cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	static Class cachedClass;
	private static final String encodedClassName;
	static {
		encodedClassName = decodeString(decodeChars(""));
	}


	private static char[] decodeChars(String s) {
		int let;
		char[] chars = s.toCharArray();
		let = chars.length;
		if (let == 1)
			chars[0] ^= 0x39;
		return chars;
	}

	// Restores a string constant hidden by XOR with a five-value key.
	private static String decodeString(char[] chars) {
		char before;
		char[] encChars = chars;
		int enc;
		int len = encChars.length;
		// The key value is chosen by index modulo 5; indexes 3 and 4 of each group of five use the
		// same value.
		for (int no = 0; (enc = len) > no; no++) {
			before = encChars[no];
			switch (no % 5) {
			case 0:
				enc = 22;
				break;
			case 1:
				enc = 105;
				break;
			case 2:
				enc = 85;
				break;
			case 3:
				enc = 57;
				break;
			default:
				enc = 57;
				break;
			}
			encChars[no] = (char) (before ^ enc);
		}
		return new String(encChars).intern();
	}

}
