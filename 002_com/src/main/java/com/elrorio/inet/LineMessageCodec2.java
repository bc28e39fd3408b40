/*
 * Reads and writes LineMessage packets under type code 2. Reading takes one line from the stream
 * through readLine. Writing encodes the line text with a charset named by a decoded constant and
 * frames it as the type byte, then the text bytes, then a newline.
 */
package com.elrorio.inet;

import com.elrorio.util.a.entry.FileRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for Line Message
 */
public final class LineMessageCodec2 extends PacketCodec2 {
	
	public byte getTypeCode() {
		
		return 2;
		
	}
	
	public Class getPacketClass() {
		
		return (cachedClass == null) ? (cachedClass = loadClass(strings[0])) : cachedClass;
		
	}
	
	public FileRequest readPacket(InputStream in) throws IOException {
		
		String value = readLine(in);
		return new LineMessage(value);
		
	}
	
	public void writePacket(FileRequest message, OutputStream out) throws IOException {
		
		checkPacketClass(message);
		byte[] bytes = ((LineMessage) message).getLine().getBytes(strings[1]);
		// The two extra bytes hold the type code and the newline; for example, a 5-byte line gives
		// a 7-byte buffer with its text at indices 1 to 5.
		byte[] buffer = new byte[bytes.length + 2];
		
		buffer[0] = typeCode;
		System.arraycopy(bytes, 0, buffer, 1, bytes.length);
		buffer[buffer.length - 1] = '\n';
		
		// The whole frame is written with one call rather than byte by byte.
		out.write(buffer);
		
	}
	
	static Class cachedClass;
	private static final byte typeCode = 2;
	
	private static final String[] strings = {
			decodeString(stringToChars("")),
			decodeString(stringToChars(""))
	};
	
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
	// Undoes the XOR masking applied to embedded strings.
	private static char[] stringToChars(String stringToDecode) {
		char[] chars = stringToDecode.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= ',';
		}
		return chars;
	}
	
	private static String decodeString(char[] chars) {
		int i = 0;
		for (int len = chars.length; i < len; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 'd';
				break;
			case 1:
				chars[i] ^= '\r';
				break;
			case 2:
				chars[i] ^= 'O';
				break;
			case 3:
				chars[i] ^= 'B';
				break;
			default:
				chars[i] ^= ',';
				break;
			}
		}
		
		return new String(chars).intern();
	}
	
}
