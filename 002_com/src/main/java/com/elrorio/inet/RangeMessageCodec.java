/*
 * Handles message type 101 for TwoPartPacket. The fields are a request id, a kind as unsigned
 * ints, then two byte arrays. read takes them in exactly the order write emits them, and the
 * packet class is loaded by name on first use and cached.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RangeMessageCodec implements ProtocolCodecType {
    private final static String className = xorDecode(toXorChars(""));
	static Class cachedClass;
	
	public int getTypeId() {
		return 101;
	}

	public Class[] getClasses() {
		return new Class[]{ cachedClass == null ? (cachedClass = loadClass( className )) : cachedClass };
	}

	public void write(Command m3, OutputStream s) throws IOException {
		// Any other command type fails here with ClassCastException.
		TwoPartPacket m = (TwoPartPacket) m3;
		UnsignedInt.writeUInt( m.getRequestId(), s );
		UnsignedInt.writeUInt( m.getKind(), s );
		BytesCodec2.writeBytes( m.getFirstBytes(), s );
		BytesCodec2.writeBytes( m.getSecondBytes(), s );
	}

	public AbstractCommand read(Session session, InputStream s) throws IOException {
		long rangeId = UnsignedInt.readUInt(s);
		// The kind is read as an unsigned value and narrowed to int, matching the int that write
		// sends.
		int kind = (int) UnsignedInt.readUInt(s);
		byte[] prefix = BytesCodec2.readBytes(s);
		byte[] range = BytesCodec2.readBytes(s);
		// The first array becomes the prefix and the second the range, the same order write uses
		// for getFirstBytes and getSecondBytes.
		return new TwoPartPacket( session, rangeId, kind, prefix, range );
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
            chars[0] ^= 48;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // XORs each char in place with a key chosen by the index mod 5, then interns the
            // result.
            chars[i] ^= (i % 5 == 0 ? 6 : i % 5 == 1 ? 124 : i % 5 == 2 ? 32 : i % 5 == 3 ? 84 : 48);
        }
        return new String(chars).intern();
    }
}
