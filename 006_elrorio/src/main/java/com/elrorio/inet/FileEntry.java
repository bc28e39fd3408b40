/*
 * Immutable record of a name, a label and an attribute object, with a binary form and a readable
 * form. writeTo sends name and label as strings in one shared charset, followed by the attributes,
 * and readFrom reads them back in that same order. fromEntry builds an entry from a FileInfo and
 * uses its toString text as the label.
 */
package com.elrorio.inet;

import com.elrorio.util.FileInfo;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileEntry {

	/**
	 * All three parts are checked with Assert.notNull before being stored.
	 */
	public FileEntry(String name, String label, FileAttributes2 attrs) {
		Assert.notNull(name);
		Assert.notNull(label);
		Assert.notNull(attrs);

		this.name = name;
		this.label = label;
		this.attrs = attrs;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public FileAttributes2 getAttrs() {
		return attrs;
	}

	public void writeTo(OutputStream output) throws IOException {
		Assert.notNull(output);

		// Name and label share one charset, and readFrom must read the fields in this same order.
		BytesCodec2.writeString(name, STRINGS[0], output);
		BytesCodec2.writeString(label, STRINGS[0], output);
		attrs.writeTo(output);
	}

	public static FileEntry readFrom(InputStream input) throws IOException {
		Assert.notNull(input);

		String name = BytesCodec2.readString(input, STRINGS[0]);
		String label = BytesCodec2.readString(input, STRINGS[0]);
		// The attributes come last on the wire, so they are parsed after both strings.
		FileAttributes2 attrs = FileAttributes2.readFrom(input);

		return new FileEntry(name, label, attrs);
	}

	public static FileEntry fromEntry(FileInfo entry) {
		// The label is whatever FileInfo.toString returns, not a separate field of the source
		// entry.
		return new com.elrorio.inet.FileEntry(entry.getName(), entry.toString(), FileAttributes2.fromEntry(entry));
	}

	public String toString() {
		StringBuffer result = new StringBuffer();
		// Each field is preceded by its own prefix constant, in the order name, label, attributes.
		result.append(STRINGS[1]).append(name);
		result.append(STRINGS[3]).append(label);
		result.append(STRINGS[2]).append(attrs);
		return result.toString();
	}

	protected final String name;
	protected final String label;
	protected final FileAttributes2 attrs;
	private static final String[] STRINGS = new String[]{decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars(""))
	};

	// decodes an obfuscated string constant
	private static final char[] toXorChars(String string) {
		char[] array = string.toCharArray();
		if (array.length == 1) {
			array[0] = (char) (array[0] ^ 'V');
		}
		return array;
	}

	/**
	 * XORs each character with a key chosen by its index modulo 5 and interns the resulting
	 * string.
	 */
	private static final String decode(char[] array) {
		for (int len = array.length, i = 0; len > i; ++i) {
			char c = array[i];
			switch (i % 5) {
				case 0:
					array[i] = (char) (c ^ 'Y');
					break;
				case 1:
					array[i] = (char) (c ^ '|');
					break;
				case 2:
					array[i] = (char) (c ^ ')');
					break;
				case 3:
					array[i] = (char) (c ^ '\\');
					break;
				default:
					array[i] = (char) (c ^ 'V');
					break;
			}
		}
		return new String(array).intern();
	}
}
