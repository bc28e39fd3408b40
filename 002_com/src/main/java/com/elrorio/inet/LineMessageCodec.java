/*
 * Handles packet type code 1, which carries a single text line. readPacket wraps the result of the
 * inherited readLine in a LinePacket. writePacket encodes the line with a named charset and sends
 * the type byte, the line bytes and a newline in one write. The packet class is looked up by name
 * on first use and then cached.
 */
package com.elrorio.inet;

import com.elrorio.util.a.entry.FileRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LineMessageCodec extends PacketCodec2{
	
	private final static String[] strings = {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
	};
	
    private static final byte TYPE_ID = 1;
	
	static Class cachedClass;
	
	public byte getTypeCode() {
		return TYPE_ID;
	}

	public Class getPacketClass() {
		if (cachedClass == null) {
			cachedClass = loadClass( strings[0] );
		}
		return cachedClass;
	}

	public FileRequest readPacket(InputStream in) throws IOException {
		return new LinePacket( readLine( in ) );
	}

	public void writePacket(FileRequest packet, OutputStream out) throws IOException {
		checkPacketClass( packet );
		// getBytes with a charset name throws UnsupportedEncodingException, which is an
		// IOException, if the name is unknown.
		byte[] line = ((LinePacket)packet).getLine().getBytes( strings[1] );
		// type byte, line, trailing newline
		byte[] bytes = new byte[ line.length + 1 + 1 ];
		bytes[0] = TYPE_ID;
		System.arraycopy( line, 0, bytes, 1, line.length );
		bytes[bytes.length - 1] = '\n';
		// A single write call sends the whole frame.
		out.write( bytes );
	}
	
	static Class loadClass( String name ) {
		try {
			return Class.forName( name );
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( e );
		}
	}

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 45;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // XORs each char in place with a five-value key cycling on the index, then interns the
            // result.
            chars[i] ^= (i % 5 == 0 ? 85 : i % 5 == 1 ? 97 : i % 5 == 2 ? 57 : i % 5 == 3 ? 105 : 45);
        }
        return new String(chars).intern();
    }
}
