/*
 * Serializes and parses a command holding a request id and an array of file entries, under wire
 * type id 104. write casts the command to FileSetCommand and emits the id, the entry count and
 * then each entry through FileEntryCodec. read takes the same three parts in the same order and
 * builds a FileSetCommand bound to the given session. getClasses resolves the handled class by
 * name on first use and keeps it in a static field shared by every instance.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ArrayRecordCodec implements ProtocolCodecType {
	public int getTypeId() {
		return 104;
	}

	public Class[] getClasses() {
		// The class is loaded on the first call and stored in cachedClass, so later calls skip the
		// lookup.
		return new Class[] { cachedClass == null ? (cachedClass = loadClass(encodedClassName)) : cachedClass };
	}

	public void write(Command message3, OutputStream stream) throws IOException {
		FileSetCommand packet = (FileSetCommand) message3;
		UnsignedInt.writeUInt(packet.getRequestId(), stream);
		FileEntry2[] fileEntries = packet.getEntries();
		// The count goes before the entries so read knows how many entries follow; an empty array
		// writes only the id and a count of zero.
		UnsignedInt.writeUInt((long) fileEntries.length, stream);
		for (int index = 0; index < fileEntries.length; index++) {
			FileEntryCodec.write(fileEntries[index], stream);
		}
	}

	public AbstractCommand read(Session session, InputStream stream) throws IOException {
		long requestId = UnsignedInt.readUInt(stream);
		long count = UnsignedInt.readUInt(stream);
		// The count arrives as a long, and anything above Integer.MAX_VALUE is refused before any
		// entry is read; for example, 3000000000 throws here.
		if (count < 0L || count > Integer.MAX_VALUE) {
			throw new IOException("Invalid entry count: " + count);
		}
		List entries = new ArrayList();
		for (long index = 0; index < count; index++) {
			entries.add(FileEntryCodec.read(stream));
		}
		// Passing a presized FileEntry2 array makes toArray return that element type, which the
		// cast needs.
		FileEntry2[] fileEntries = (FileEntry2[]) entries.toArray(new FileEntry2[entries.size()]);
		return new FileSetCommand(session, requestId, fileEntries);
	}

	/**
	 * A missing class becomes an unchecked error with the ClassNotFoundException kept as its
	 * cause, so getClasses needs no checked exception.
	 */
	static final Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	static Class cachedClass;
	private static final String encodedClassName;
	static {
		encodedClassName = decodeString(decodeChars(""));
	}


	private static char[] decodeChars(String s) {
		int let;
		char[] chars = s.toCharArray();
		let = chars.length;
		// Only a one-character input is changed, by XOR with a fixed value; empty or longer input
		// passes through as it is.
		if (let == 1)
			chars[0] ^= 0x6B;
		return chars;
	}

	// Restores a string constant hidden by XOR with a five-value key.
	private static String decodeString(char[] chars) {
		char before;
		char[] encChars = chars;
		int enc;
		int len = encChars.length;
		// The value assigned to enc in the loop test is always replaced by the switch; the key
		// value is picked by index modulo 5, so index 7 takes the case-2 value.
		for (int no = 0; (enc = len) > no; no++) {
			before = encChars[no];
			switch (no % 5) {
			case 0:
				enc = 101;
				break;
			case 1:
				enc = 61;
				break;
			case 2:
				enc = 124;
				break;
			case 3:
				enc = 77;
				break;
			default:
				enc = 107;
				break;
			}
			encChars[no] = (char) (before ^ enc);
		}
		// Interning makes equal decoded strings share one instance.
		return new String(encChars).intern();
	}

}
