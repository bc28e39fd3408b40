/*
 * Serializes ByteArrayCommand frames registered under type id 102. write emits the command id as
 * an unsigned int and then the data bytes through BytesCodec2, and read consumes them in that same
 * order, so both sides must change together. The handled class is looked up by the name in strings
 * on first use and cached in the static type.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDataCodec
	implements ProtocolCodecType {

	public int getTypeId() {
		return 102;
	}

	/**
	 * The class is resolved once and reused from type after that; a missing class surfaces as
	 * NoClassDefFoundError.
	 */
	public Class[] getClasses() {
		return new Class[] {
			type == null ? type = loadClass(strings) : type
		};
	}

	public void write(Command msg, OutputStream out) throws IOException {
		// The cast means any other command type fails with ClassCastException instead of being
		// written.
		ByteArrayCommand cmd = (ByteArrayCommand) msg;
		UnsignedInt.writeUInt(cmd.getId(), out);
		BytesCodec2.writeBytes(cmd.getData(), out);
	}

	public AbstractCommand read(Session session, InputStream in) throws IOException {
		// The id has to be read before the data, mirroring write.
		long uint = UnsignedInt.readUInt(in);
		byte data[] = BytesCodec2.readBytes(in);
		return new ByteArrayCommand(session, uint, data);
	}

/*....Obfuscated constants.........................................................................*/

	private static final String strings = decode("");
	static Class type;

	static Class loadClass(String s) {
		Class obj;
		try {
			obj = Class.forName(s);
		} catch(ClassNotFoundException cnfe) {
			// Wraps the checked exception in an unchecked error that keeps the cause, so callers
			// need not declare it.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
		}
		return obj;
	}

	private static char[] toCharArray(String s) {
		return toCharArray(s.toCharArray());
	}

	private static char[] toCharArray(char chars[]) {
		 if (chars.length == 1) chars[0] ^= 119; return chars;
	}

	/**
	 * The keys cycle by index mod 5 through 37, 83, 95, 123 and 119.
	 */
	private static String decode(char chars[]) {
		int u = 0;
		int l = chars.length;
		while (l > u) {
			int u3 = u % 5;
			char c = chars[u];
			char new_c;
			switch (u3) {
			case 0:
				new_c = (char)(c ^ 37);
				break;
			case 1:
				new_c = (char)(c ^ 83);
				break;
			case 2:
				new_c = (char)(c ^ 95);
				break;
			case 3:
				new_c = (char)(c ^ 123);
				break;
			default:
				new_c = (char)(c ^ 119);
				break;
			}
			chars[u] = new_c;
			u++;
		}
		return new String(chars).intern();
	}

	private static String decode(String s) {
		return decode(toCharArray(s));
	}

}
