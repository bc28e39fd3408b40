/*
 * Builds an authentication command that carries a username and an optional password, along with
 * the two session keys and token handled by TripleBytesCommand. The String constructor encodes
 * every text argument with the charset name in strings[0] and delegates to the byte constructor.
 * The text getters decode with that same name, so bytes and text round-trip through one encoding.
 * The static strings are rebuilt when the class loads by XORing their characters.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class AuthRequest extends TripleBytesCommand {

	private final byte[] username;
	private final byte[] password;

	public AuthRequest(
		Session session,
		byte[] sessionKey1,
		byte[] sessionKey2,
		byte[] username,
		byte[] password
	) {
		// Every instance passes the shared DEFAULT_TOKEN_BYTES as the third value. The username
		// must be non-null, but the password may be null.
		super(session, sessionKey1, sessionKey2, DEFAULT_TOKEN_BYTES);
		Assert.notNull(username);
		this.username = username;
		this.password = password;
	}

	public AuthRequest(
		Session session,
		String sessionKey1,
		String sessionKey2,
		String username,
		String password
	) {
		// A null password is kept as null instead of being encoded, which the getters and
		// getParametersString rely on.
		this(
			session,
			StringTools.encode(sessionKey1, strings[0]),
			StringTools.encode(sessionKey2, strings[0]),
			StringTools.encode(username, strings[0]),
			(password != null ? StringTools.encode(password, strings[0]) : null)
		);
	}

	public byte[] getUsername() {
		return username;
	}

	public String getUsernameText() {
		return StringTools.decode(username, strings[0]);
	}

	public byte[] getPassword() {
		return password;
	}

	public String getPasswordText() {
		return password != null ? StringTools.decode(password, strings[0]) : null;
	}

	/**
	 * strings[2] is appended only when a password is present, and the password value itself never
	 * enters this text.
	 */
	public String getParametersString() {
		return super.getParametersString() + strings[1]
			+ (password != null ? strings[2] : "");
	}

/*....Obfuscated constants.........................................................................*/

	public static final String DEFAULT_TOKEN = decode("");
	private static final String[] strings = {
		decode(""),
		decode(""),
		decode("")
	};
	/**
	 * Static initializers run in textual order, so this line needs the strings array above it;
	 * moved earlier, strings[0] would throw a NullPointerException.
	 */
	public static final byte[] DEFAULT_TOKEN_BYTES = StringTools.encode(DEFAULT_TOKEN, strings[0]);

	private static char[] toCharArray(String s) {
		return toCharArray(s.toCharArray());
	}

	private static char[] toCharArray(char chars[]) {
		 // A one-character input is XORed here with the last key and again in decode with the
		 // index-0 key. Longer inputs skip this step. The array is changed in place.
		 if (chars.length == 1) chars[0] ^= 4; return chars;
	}

	/**
	 * XORs each character with one of five keys chosen by index mod 5; for example, index 7 gives
	 * 7 % 5 = 2 and uses key 33. The result is interned, so equal constants share one instance.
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
				new_c = (char)(c ^ 101);
				break;
			case 1:
				new_c = (char)(c ^ 89);
				break;
			case 2:
				new_c = (char)(c ^ 33);
				break;
			case 3:
				new_c = (char)(c ^ 124);
				break;
			default:
				new_c = (char)(c ^ 4);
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
