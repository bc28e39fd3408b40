/*
 * Carries a set of credentials as byte arrays: username and password go to ThreeFieldMessage along
 * with defaultBytes as its third field, and this class keeps a required key and an optional
 * extraKey. The String constructor encodes every value with the charset named by strings[2], and
 * the String getters decode with that same charset. Whether extraKey is null decides what
 * getNewPassword returns and whether getParametersString appends strings[1].
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class CredentialsParameter extends ThreeFieldMessage
{
	/**
	 * strings[2] names the charset for every encode and decode in this class, and strings[0] and
	 * strings[1] are suffixes used by getParametersString.
	 */
	private final static String[] strings = { $(""), $(""), $("") };

	private final byte[] key;
	private final byte[] extraKey;

	public static final String defaultValue = $("");
	/**
	 * Computed when the class loads, so strings must stay declared above this line, because static
	 * fields initialise in textual order.
	 */
	public static final byte[] defaultBytes = StringTools.encode(defaultValue, strings[2]);


	public CredentialsParameter(final Session session, final byte[] username, final byte[] password,
			final byte[] key, final byte[] extraKey)
	{
		super(session, username, password, defaultBytes);

		Assert.notNull(key);
		this.key = key;

		this.extraKey = extraKey;
	}


	public CredentialsParameter(final Session session, final String username, final String password, final String key, final String extraKey)
	{
		this(session, StringTools.encode(username, strings[2]),
			StringTools.encode(password, strings[2]), StringTools.encode(key, strings[2]),
			(extraKey != null) ? StringTools.encode(extraKey, strings[2]) : null);
	}


	public byte[] getKey()
	{
		return this.key;
	}


	public String getPassword()
	{
		// Decodes the key field, not the password bytes handed to the superclass.
		return StringTools.decode(this.key, strings[2]);
	}


	public byte[] getExtraKey()
	{
		return this.extraKey;
	}


	public String getNewPassword()
	{
		return (this.extraKey != null) ? StringTools.decode(this.extraKey, strings[2]) : null;
	}

	@Override
	public String getParametersString()
	{
		// strings[1] is appended only when extraKey is set, so the text shows whether a second key
		// is present.
		String str = super.getParametersString() + strings[0] +
			((this.extraKey != null) ? strings[1] : "");

		return str;
	}

	// decodes an obfuscated string constant
	private static String $(String str)
	{
		return decode(charsOf(str));
	}

	private static char[] charsOf(String str)
	{
		char[] chars = str.toCharArray();
		if (chars.length == 1)
		{
			// Only single-character input gets this extra XOR with 0x23 before decode applies the
			// positional keys.
			chars[0] = (char)(chars[0] ^ 0x23); //# - 35
		}

		return chars;
	}

	private static String decode(char[] key)
	{
		char[] chars = key;
		int i = 0;
		int k = chars.length;

		while (k > i)
		{
			// The key depends on the index modulo 5, so a 7-character input uses the keys for
			// positions 0,1,2,3,4,0,1 and the array is changed in place.
			chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 46 : i % 5 == 1 ? 100 : i % 5 == 2 ? 31 : i % 5 == 3 ? 15 : 35));
			i++;
			k = chars.length;
		}

		return new String(chars).intern();
	}
}
