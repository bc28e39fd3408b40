/*
 * Serializes SizedCommand messages, type id 101, as two unsigned ints: the command id, then its
 * size. Reading takes the same two values in that order and builds a SizedCommand for the session.
 * The handled class is resolved by name on first call and cached in a static field.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for LongInt Message
 */
public class LongIntMessageCodec implements ProtocolCodecType {
	
	public int getTypeId() {
		return 101;
	}
	
	public Class[] getClasses() {
		return new Class[] {(cachedClass == null) ? (cachedClass = loadClass(name)) : cachedClass};
	}
	
	public void write(Command message, OutputStream outputStream) throws IOException {
		
		SizedCommand command = (SizedCommand) message;
		UnsignedInt.writeUInt(command.getId(), outputStream);
		UnsignedInt.writeUInt((long) command.getSize(), outputStream);
		
	}
	
	public AbstractCommand read(Session session, InputStream inputStream) throws IOException {
		
		long id = UnsignedInt.readUInt(inputStream);
		// The narrowing cast wraps values above Integer.MAX_VALUE; for example, 2147483648 becomes
		// -2147483648.
		int level = (int) UnsignedInt.readUInt(inputStream);
		
		return new SizedCommand(session, id, level);
		
	}
	
	static Class cachedClass;
	private static final String name = decode(decodeKey(""));
	
	static Class loadClass(String string) {
		try {
			return Class.forName(string);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
		}
	}
	
	// Undoes the XOR masking applied to embedded strings.
	private static char[] decodeKey(String key) {
		char[] keyChars = key.toCharArray();
		if (keyChars.length == 1) {
			keyChars[0] ^= 'T';
		}
		return keyChars;
	}
	
	/**
	 * Each character is XORed in place with a key picked by index mod 5 (index 7 uses the case-2
	 * key), and the result is interned.
	 */
	private static String decode(char[] chars) {
		int i = 0;
		for (int len = chars.length; i < len; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 30;
				break;
			case 1:
				chars[i] ^= 'w';
				break;
			case 2:
				chars[i] ^= '%';
				break;
			case 3:
				chars[i] ^= 'l';
				break;
			default:
				chars[i] ^= 'T';
				break;
			}
		}
		
		return new String(chars).intern();
	}
	
}
