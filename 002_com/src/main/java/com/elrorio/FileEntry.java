/*
 * Holds the name, directory, size, modification time and kind of one listed file, with no setters.
 * Non-null names and directories pass through SyncUtils.normalizePath. toString builds its text
 * from a static strings table, which the static initializer fills once by running each literal
 * through decodeChars and then decodeString.
 */
package com.elrorio;

public class FileEntry {
	
	private String name;
	private String directory;
	private long size;
	private long modified;
	private int kind;
	private static final String[] strings;

	/**
	 * A null name or dir is stored as null without normalizing, so getName and getDirectory can
	 * return null.
	 */
	public FileEntry(String name, String dir, long size, long modified, int kind) {
		if (name != null)
			this.name = SyncUtils.normalizePath(name);
		if (dir != null)
			directory = SyncUtils.normalizePath(dir);
		this.size = size;
		this.modified = modified;
		this.kind = kind;
	}

	public String getName() {
		return name;
	}

	public String getDirectory() {
		return directory;
	}

	public String toString() {
		// Reads the shared TransferSpec.toggles counter first. When Event.flag is set, it writes
		// back that value plus one, so 4 becomes 5.
		int toggle = TransferSpec.toggles;
		String result = strings[2] + name + strings[1] + directory +
				strings[3] + size + strings[0] + modified +
				strings[4];
		if (com.elrorio.util.event.Event.flag)
			TransferSpec.toggles = toggle + 1;
		return result;
	}

	public long getSize() {
		return size;
	}

	public long getModified() {
		return modified;
	}

	public int getKind() {
		return kind;
	}

	static {
		strings = new String[]{
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars(""))
		};
	}

	private static char[] decodeChars(String str) {
		char[] c = str.toCharArray();
		if (c.length == 1) {
			c[0] ^= 0x5f;
		}
		return c;
	}

	/**
	 * Each char is XORed with one of five key chars chosen by its index modulo 5; index 7 gives 7
	 * % 5 = 2 and uses d. The array is changed in place and the result is interned.
	 */
	private static String decodeString(char[] decoded)
	{
		char a = '!';
		char b = 'V';
		char d = '}';
		char e = 'a';
		char f = '_';
		for (int i = 0, n = decoded.length; i < n; i++)
		{
			char c = decoded[i];
			switch (i % 5)
			{
				case 0:
					c ^= a;
					break;
				case 1:
					c ^= b;
					break;
				case 2:
					c ^= d;
					break;
				case 3:
					c ^= e;
					break;
				default:
					c ^= f;
			}
			decoded[i] = c;
		}
		return new String(decoded).intern();
	}
}
