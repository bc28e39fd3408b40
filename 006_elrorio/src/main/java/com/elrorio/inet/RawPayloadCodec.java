/*
 * Serialises TextEvent commands under type id 5 as one length-prefixed byte array written with
 * BytesCodec2. read turns such an array back into a TextEvent bound to the given session.
 * getClasses reports a single class, loaded by name on first use and cached in cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RawPayloadCodec implements ProtocolCodecType {

    private static final String className = xorDecode(toXorBuffer(""));
    static Class cachedClass;

    public int getTypeId() {
        return 5;
    }

    public Class[] getClasses() {
        return new Class[] { (cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass)
                };
    }

    @Override
    public void write(Command message, OutputStream output) throws IOException {
        // Any Command that is not a TextEvent fails this cast with ClassCastException.
        TextEvent textEvent = (TextEvent) message;
        BytesCodec2.writeByteArray(textEvent.getData(), output);
    }

    @Override
    public Command read(Session session, InputStream input) throws IOException {
        // Mirrors write: the same BytesCodec2 array format is used in both directions, and the
        // session is supplied by the caller rather than read from the stream.
        byte[] list = BytesCodec2.readByteArray(input);
        return new TextEvent(session, list);
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError so getClasses can resolve
     * the class inside an expression.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

	/**
	 * XORs characters with five keys in rotation by index and interns the string.
	 */
	private static String xorDecode(char[] a) {
		for (int i = 0, n = a.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				a[i] ^= 'o';
				break;
			case 1:
				a[i] ^= 2;
				break;
			case 2:
				a[i] ^= 'e';
				break;
			case 3:
				a[i] ^= '?';
				break;
			default:
				a[i] ^= '[';
			}
		}
		return new String(a).intern();
	}
	 private static char[] toXorBuffer(String s) {
		 char[] a = s.toCharArray();
			if(a.length==1)
				a[0] ^=  '[';
			return a;
	}
}
