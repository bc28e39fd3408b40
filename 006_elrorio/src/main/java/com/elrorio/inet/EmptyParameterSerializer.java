/*
 * Reads and writes BareMessage commands, which carry no parameters. write emits only the name
 * token, and read builds a new BareMessage when the first token equals the name, ignoring case,
 * and returns null otherwise. getType loads the class by name once and caches it in
 * BareMessage.cachedClass. isEnabled returns false.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyParameterSerializer implements Codec2
{
	private final static String[] strings = { $(""), $(""), $(""), $(""), $(""), };

	@Override
	public String getName()
	{
		return strings[4];
	}

	@Override
	public Class getType()
	{
		// Loads the class from strings[3] on the first call and reuses the cached value after
		// that, and the cache is shared with BareMessage.
		return BareMessage.cachedClass == null ? (BareMessage.cachedClass = BareMessage.classForName(strings[3])) : BareMessage.cachedClass;
	}

	@Override
	public String getCode()
	{
		return strings[2];
	}

	@Override
	public boolean isEnabled()
	{
		return false;
	}

	@Override
	public void write(final Command command, final OutputStream stream)
		throws IOException
	{
		// Requires the exact runtime class, so a subclass of the type also fails this check, with
		// strings[0] as the message.
		Assert.areEqual(command.getClass(), getType(), strings[0]);

		// The name token is the whole encoding, using strings[1] as the delimiter that read also
		// expects.
		MessageIO.writeToken(getName(), strings[1], false, false, stream);
	}

	@Override
	public Command read(final Session session, final InputStream stream)
		throws IOException
	{
		String str = MessageIO.readToken(stream, false, strings[1]);
		if (!(str.equalsIgnoreCase(getName())))
		{
			// A name that does not match gives null instead of an exception, and no further input
			// is read.
			return null;
		}

		return new BareMessage(session);
	}

	private static char[] toXorChars(String str)
	{
		char[] chars = str.toCharArray();
		if (chars.length == 1)
		{
			// Single-character input gets an extra XOR with 0x1B first.
			chars[0] = (char)(chars[0] ^ 0x1B);
		}

		return chars;
	}

	private static String xorToString(char[] key)
	{
		char[] chars = key;
		int i = 0;
		int k = chars.length;

		while (k > i)
		{
			// Cycles five keys by index modulo 5, for example index 5 uses 20 again.
			chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 20 : i % 5 == 1 ? 107 : i % 5 == 2 ? 2 : i % 5 == 3 ? 2 : 27));
			i++;
			k = chars.length;
		}

		return new String(chars).intern();
	}

	// decodes an obfuscated string constant
	private static String $(String str)
	{
		return xorToString(toXorChars(str));
	}
}
