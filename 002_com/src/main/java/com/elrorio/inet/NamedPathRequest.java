/*
 * A command holding a non-null path that is dispatched to HostAccessPolicy.onNamedPathRequest. Its
 * parameter string is a prefix followed by the raw path. The public DEFAULT_NAME and
 * DEFAULT_PREFIX are built when the class loads, through the same XOR routine as the private
 * strings.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedPathRequest extends Command {

	private final String path;

	public NamedPathRequest(Session session, String path) {
		super(session);
		// A null path is rejected here, so getPath and getParametersString never see null.
		Assert.notNull(path);
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return strings[0];
	}

	public String getParametersString() {
		return strings[1] + path;
	}

	/**
	 * The handler is cast unchecked, so it must implement HostAccessPolicy or a ClassCastException
	 * follows.
	 */
	protected void accept(EventHandler handler) {
		((HostAccessPolicy)handler).onNamedPathRequest(this);
	}

/*....Obfuscated constants.........................................................................*/

	public static final String DEFAULT_NAME = decode("");
	public static final String DEFAULT_PREFIX = decode("");
	private static final String[] strings = {
		decode(""),
		decode("")
	};

	/**
	 * Converts ClassNotFoundException into NoClassDefFoundError with the original as its cause.
	 */
	static Class loadClass(String s) {
		Class obj;
		try {
			obj = Class.forName(s);
		} catch(ClassNotFoundException cnfe) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
		}
		return obj;
	}
	static Class cachedClass;

	private static char[] toCharArray(String s) {
		return toCharArray(s.toCharArray());
	}

	/**
	 * A one-character input gets an extra XOR with 119 before the per-index pass.
	 */
	private static char[] toCharArray(char chars[]) {
		 if (chars.length == 1) chars[0] ^= 119; return chars;
	}

	/**
	 * The keys cycle by index mod 5 through 7, 3, 53, 82 and 119.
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
				new_c = (char)(c ^ 7);
				break;
			case 1:
				new_c = (char)(c ^ 3);
				break;
			case 2:
				new_c = (char)(c ^ 53);
				break;
			case 3:
				new_c = (char)(c ^ 82);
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
