/*
 * Serializes and parses the message type with type id 15, which carries an unsigned id and a byte
 * array. write casts to BinaryDataMessage2 and writes the id through UnsignedInt, then the data
 * through BytesCodec2. read consumes the two fields in the same order and builds a new message
 * bound to the session. The message class is looked up by name on first use and cached in a static
 * field.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * codec for messages carrying an id and a byte array
 */
public class ChunkMessageCodec implements ProtocolCodecType {

	private static final String encodedStrings = decode(toChars(""));

	static Class cachedClass;

	public int getTypeId() {
        return 15;
    }

	public Class[] getClasses() {
		// The check and assignment are not atomic. Concurrent first callers may each load the
		// class, and the last store wins.
		if (cachedClass == null) {
			cachedClass = loadClass(encodedStrings);
		}
		return new Class[] { cachedClass };
	}

	/**
	 * On the wire the id comes first and the data second. read depends on that order, so changing
	 * one method requires the same change in the other.
	 */
	public void write(Command command, OutputStream outputStream) throws IOException {
        BinaryDataMessage2 dataMessage = (BinaryDataMessage2) command;
        UnsignedInt.writeUInt(dataMessage.getId(), outputStream);
        BytesCodec2.writeBytes(dataMessage.getData(), outputStream);
    }

    public Command read(Session session, InputStream inputStream) throws IOException {
        long id = UnsignedInt.readUInt(inputStream);
        byte[] data = BytesCodec2.readBytes(inputStream);
        return new BinaryDataMessage2(session, id, data);
    }

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError so callers face only an unchecked
	 * error.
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
		// A one-character input gets an extra XOR with the same constant that decode applies at
		// index positions 4, 9 and so on.
		if (chars.length == 1) {
			chars[0] ^= 0x35;
		}
		return chars;
	}

	// XOR-decodes an obfuscated string and interns the result
	private static String decode(char[] chars) {
		// Each character is XORed with one of five keys picked by index mod 5, in place. The
		// result is interned, so equal results are the same instance.
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 61;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 108;
					break;
				case 3:
					key = 16;
					break;
				default:
					key = 53;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
