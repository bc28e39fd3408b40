/*
 * Encodes and decodes message type 17, which carries a request id as an unsigned int followed by a
 * byte-array payload. Decoded data becomes a TextPayloadCommand bound to the receiving session.
 * The one class this codec handles is loaded by name on the first getClasses call and cached in a
 * static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataMessageCodec implements MessageCodec7 {
    private final static String className = xorDecode(toXorChars(""));
	static Class cachedClass;
	
    public int getType() {
        return 17;
    }

    public Class[] getClasses() {
        // The null check is not synchronized, so two threads may both call loadClass on first use;
        // each stores the result of the same lookup.
        return new Class[] { cachedClass == null ? (cachedClass = loadClass( className )) : cachedClass };
    }

    public void write(AbstractCommand m3, OutputStream s) throws IOException {
        // A command of any other type fails here with ClassCastException; the id-then-payload
        // order must stay the same as in read.
        TextPayloadCommand m = (TextPayloadCommand)m3;
        UnsignedInt.writeUInt(m.getRequestId(), s);
        BytesCodec2.writeBytes(m.getPayload(), s);
    }

    public AbstractCommand read(Session session, InputStream in) throws IOException {
        long tid = UnsignedInt.readUInt(in);
        byte[] payload = BytesCodec2.readBytes(in);
        return new TextPayloadCommand(session, tid, payload);
    }
    
	static Class loadClass( String name ) {
		try {
			return Class.forName( name );
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into an Error that keeps the original exception as its
			// cause.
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
            // Each char is XORed in place with a key that cycles on the index mod 5, and the
            // result is interned.
            chars[i] ^= (i % 5 == 0 ? 82 : i % 5 == 1 ? 111 : i % 5 == 2 ? 99 : i % 5 == 3 ? 88 : 45);
        }
        return new String(chars).intern();
    }
}
