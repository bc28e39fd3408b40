/*
 * Describes one transfer item: a normalized name and path, a kind that is KIND_FILE or
 * KIND_DIRECTORY, a level and an option, and optionally start and end values and the RemoteClient
 * that carries it. Only start and end can change after construction. toString composes its text
 * from a static strings table that the static initializer prepares once.
 */
package com.elrorio;

public class TransferSpec {
	
	public static final int KIND_FILE = 0;
	public static final int KIND_DIRECTORY = 1;
	private String name;
	private String path;
	private int kind;
	private int level;
	private int option;
	private long start;
	private long end;
	private RemoteClient connection;
	public static int toggles;
	private static final String[] strings;

	public TransferSpec(String name, String path, int kind) {
		// Level and option default to -1, while start, end and connection keep their defaults of 0
		// and null.
		this(name, path, kind, -1, -1);
	}

	public TransferSpec(String name, String path, int kind, int level, int option) {
		this.name = SyncUtils.normalizePath(name);
		this.path = SyncUtils.normalizePath(path);
		this.kind = kind;
		this.level = level;
		this.option = option;
	}

	public TransferSpec(String name, String path, int kind, int level, int option, long start, long end, RemoteClient connection) {
		// When the shared toggles counter is non-zero, Event.flag is inverted once for each object
		// built with this constructor.
		int toggle = toggles;
		this.name = SyncUtils.normalizePath(name);
		this.path = SyncUtils.normalizePath(path);
		this.kind = kind;
		this.level = level;
		this.option = option;
		this.start = start;
		this.end = end;
		this.connection = connection;
		if (toggle != 0)
			com.elrorio.util.event.Event.flag = !com.elrorio.util.event.Event.flag;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public RemoteClient getConnection() {
		return connection;
	}

	public int getKind() {
		return kind;
	}

	public int getLevel() {
		return level;
	}

	public int getOption() {
		return option;
	}

	public String toString() {
		String s = strings[1] + name + strings[0] + path + strings[3] +
				(kind == KIND_DIRECTORY ? strings[2] : strings[4] + level);
		return s;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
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
			c[0] ^= 0x5d;
		}
		return c;
	}

	/**
	 * Same five-key XOR by index modulo 5 as the other classes, with its own keys; the array is
	 * changed in place and the result is interned.
	 */
	private static String decodeString(char[] decoded)
	{
		char a = 'l';
		char b = 'd';
		char d = '\033';
		char e = 'P';
		char f = ']';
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
