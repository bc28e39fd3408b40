/*
 * A resource description of a name, a value and a Value info, all non-null. On a stream it is two
 * strings encoded with the charset in strings[0] followed by the encoding of the Value, and read
 * consumes the fields in the order write emits them. fromEntry builds an instance from a FileEntry
 * using its name, its toString text and Value.of. toString labels the three fields for display.
 */
package com.elrorio.inet;

import com.elrorio.inet.fs.FileEntry;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceInfo
{

	protected final String name;
	protected final String value;
	protected final Value info;

	/**
	 * The stream must sit at the start of a record. Name, value and info are read in that order,
	 * and any IOException passes to the caller.
	 */
	public static ResourceInfo read(InputStream in) throws IOException {
		Assert.notNull(in);
		String name = BytesCodec2.readString(in, strings[0]);
		String value = BytesCodec2.readString(in, strings[0]);
		Value info = Value.read(in);
		return new ResourceInfo(name, value, info);
	}

	public static ResourceInfo fromEntry(FileEntry entry) {
		// The value is the entry's toString result, so it follows the formatting of FileEntry.
		return new ResourceInfo(entry.getName(), entry.toString(), Value.of(entry));
	}

	/**
	 * Each argument is checked in turn, so the first null one fails the Assert.
	 */
	public ResourceInfo(String name, String value, Value info) {
		Assert.notNull(name);
		this.name = name;
		Assert.notNull(value);
		this.value = value;
		Assert.notNull(info);
		this.info = info;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public Value getInfo() {
		return info;
	}

	/**
	 * The write order matches read, and changing one requires changing the other.
	 */
	public void write(OutputStream out) throws IOException {
		Assert.notNull(out);
		BytesCodec2.writeString(name, strings[0], out);
		BytesCodec2.writeString(value, strings[0], out);
		info.write(out);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		// The labels are taken from strings in index order 3, 2, 1.
		buf.append(strings[3]).append(name);
		buf.append(strings[2]).append(value);
		buf.append(strings[1]).append(info);
		return buf.toString();
	}

/*....Obfuscated constants.........................................................................*/

	private static final String[] strings = {
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};


	private static char[] toCharArray(String s) {
		return toCharArray(s.toCharArray());
	}

	private static char[] toCharArray(char chars[]) {
		 // Single-character inputs get an extra XOR with 111.
		 if (chars.length == 1) chars[0] ^= 111; return chars;
	}

	/**
	 * The keys cycle by index mod 5 through 18, 87, 60, 79 and 111. For example, index 4 uses 111.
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
				new_c = (char)(c ^ 18);
				break;
			case 1:
				new_c = (char)(c ^ 87);
				break;
			case 2:
				new_c = (char)(c ^ 60);
				break;
			case 3:
				new_c = (char)(c ^ 79);
				break;
			default:
				new_c = (char)(c ^ 111);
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
