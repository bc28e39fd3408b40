/*
 * Serialises OffsetDataEvent commands under type id 94 as an unsigned int offset followed by a
 * length-prefixed byte array. read reads the same two fields back into an OffsetDataEvent for the
 * given session. The class reported by getClasses is resolved by name once and kept in
 * cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TypedPayloadCodec implements ProtocolCodecType {
    private static final String className = xorDecode(toXorBuffer(""));
    static Class cachedClass;

    public int getTypeId() {
        return 94;
    }

    public Class[] getClasses() {
        return new Class[] { (cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass)
                };
    }

    @Override
    public void write(Command message, OutputStream output) throws IOException {
        // Any Command that is not an OffsetDataEvent fails this cast with ClassCastException.
        OffsetDataEvent transferData = (OffsetDataEvent) message;
        UnsignedInt.writeUInt(transferData.getOffset(), output);
        BytesCodec2.writeByteArray(transferData.getData(), output);
    }

    @Override
    public Command read(Session session, InputStream input) throws IOException {
        // Offset first and data second, matching write; changing the order on one side only would
        // misparse every message.
        long offset = UnsignedInt.readUInt(input);
        byte[] bytes = BytesCodec2.readByteArray(input);
        return new OffsetDataEvent(session, offset, bytes);
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError carrying the cause, so the lazy
     * lookup in getClasses needs no throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

	/**
	 * XORs each character with one of five keys by index modulo 5 and interns the result.
	 */
	private static String xorDecode(char[] a) {
		for (int i = 0, n = a.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				a[i] ^= 'E';
				break;
			case 1:
				a[i] ^= '+';
				break;
			case 2:
				a[i] ^= 15;
				break;
			case 3:
				a[i] ^= 'D';
				break;
			default:
				a[i] ^= 'r';
			}
		}
		return new String(a).intern();
	}
	 private static char[] toXorBuffer(String s) {
		 char[] a = s.toCharArray();
			if(a.length==1)
				a[0] ^=  'r';
			return a;
	}

}
