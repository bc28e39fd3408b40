/*
 * A codec for message type 93 that maps between a RangeCommand and its wire form of two unsigned
 * integers, offset first and length second. getClasses reports the one command class this codec
 * covers, loaded by a built name on first use and cached. OptionContext.registerOptions registers
 * the codec under that class and its type id. SecureTransport writes the type byte before calling
 * write, and it has consumed that byte before calling read.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class WindowAdjustCodec implements ProtocolCodecType {
	static Class handledClass;

	public int getTypeId() {
		return 93;
	}

	public Class[] getClasses() {
		// The class is loaded once and cached in handledClass, but each call still returns a new
		// one-element array.
		return new Class[]{handledClass != null ? handledClass : (handledClass = loadClass(decodedName))};
	}

	public void write(Command command, OutputStream out) throws IOException {
		// Any command other than a RangeCommand throws ClassCastException. The field order written
		// here must match the order read.
		RangeCommand cmd = (RangeCommand) command;
		LongIO.writeUInt(cmd.getOffset(), out);
		LongIO.writeUInt(cmd.getLength(), out);
	}

	public Command read(Session binding, InputStream in) throws IOException {
		long offset = LongIO.readUInt(in);
		long length = LongIO.readUInt(in);
		return new RangeCommand(binding, offset, length);
	}

	/**
	 * A ClassNotFoundException is wrapped as the cause of a NoClassDefFoundError, and rethrow lets
	 * any throwable escape unchecked.
	 */
	static Class loadClass(String className) {
		try {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private static final String decodedName;

	static {
		decodedName = decodeString(decodeChars(""));
	}

	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		int i = chars.length;
		if (i == 1) {
			i = 0;
			chars[i] = (char) (chars[i] ^ 0x29);
		}
		return chars;
	}

	/**
	 * Each char is XORed in place with a key chosen by index mod 5, and the result is interned.
	 */
	private static String decodeString(char[] chars) {
		int i = chars.length;
		char[] dest = chars;
		int pos = 0;
		for (; i > pos; pos++) {
			switch (pos % 5) {
				case 0:
					dest[pos] = (char) (dest[pos] ^ 0x5a);
					break;
				case 1:
					dest[pos] = (char) (dest[pos] ^ 0x7c);
					break;
				case 2:
					dest[pos] = (char) (dest[pos] ^ 0x35);
					break;
				case 3:
					dest[pos] = (char) (dest[pos] ^ 0x13);
					break;
				default:
					dest[pos] = (char) (dest[pos] ^ 0x29);
			}
		}

		return new String(dest).intern();
	}

	// rethrows a checked throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The erased cast lets a checked throwable escape a method that declares none.
		throw (T) thrown;
	}
}
