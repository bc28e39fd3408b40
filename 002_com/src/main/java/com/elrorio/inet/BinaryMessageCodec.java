/*
 * Serializes KeyValueEvent messages as an unsigned-int id followed by the key bytes and then the
 * value bytes, and reads them back in the same order into a new KeyValueEvent tied to the given
 * session. Type id 20 marks this format. The handled message class is looked up by name on first
 * request and cached in a static field; that name is built at class load by the decode helpers.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for Binary Message
 */
public class BinaryMessageCodec implements ServiceStopAction {
	
	public int getTypeId() {
		return 20;
	}
	
	public Class[] getMessageClasses() {
		return new Class[] {(cachedClass == null) ? (cachedClass = loadClass(name)) : cachedClass};
	}
	
	/**
	 * Field order must match read (id, key, value); any message that is not a KeyValueEvent fails
	 * the cast with ClassCastException.
	 */
	public void write(AbstractCommand message, OutputStream outputStream) throws IOException {
		
		KeyValueEvent event = (KeyValueEvent) message;
		UnsignedInt.writeUInt(event.getId(), outputStream);
		BytesCodec2.writeBytes(event.getKeyBytes(), outputStream);
		BytesCodec2.writeBytes(event.getValueBytes(), outputStream);
		
	}
	
	public AbstractCommand read(Session session, InputStream inputStream) throws IOException {
		
		long eventId = UnsignedInt.readUInt(inputStream);
		byte[] keyBytes = BytesCodec2.readBytes(inputStream);
		byte[] valueBytes = BytesCodec2.readBytes(inputStream);
		
		return new KeyValueEvent(session, eventId, keyBytes, valueBytes);
		
	}
	
	static Class cachedClass;
	private static final String name = decode(decodeKey(""));
	
	/**
	 * Turns a missing class into NoClassDefFoundError with the original exception as its cause, so
	 * callers handle no checked exception.
	 */
	static Class loadClass(String string) {
		try {
			return Class.forName(string);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
		}
	}
	
	// Undoes the XOR masking applied to embedded strings.
	private static char[] decodeKey(String str) {
		char[] key = str.toCharArray();
		if (key.length == 1)
			key[0] ^= '!';
		return key;
	}
	
	/**
	 * Each character is XORed in place with one of five constants chosen by index mod 5, and the
	 * result is interned; the array from decodeKey is changed, not copied.
	 */
	private static String decode(char[] str) {
		char[] buff = str;
		int c = buff.length;
		for (int i = 0; i < c; i++) {
			switch (i % 5) {
			case 0:
				buff[i] ^= '/';
				break;
			case 1:
				buff[i] ^= 'O';
				break;
			case 2:
				buff[i] ^= '|';
				break;
			case 3:
				buff[i] ^= '<';
				break;
			default:
				buff[i] ^= '!';
				break;
			}
		}
		return new String(buff).intern();
	}
	
}
