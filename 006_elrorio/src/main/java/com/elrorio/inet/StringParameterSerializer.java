/*
 * Reads and writes CommandEvent commands as two tokens, the name and then the text, both delimited
 * by strings[0]. read returns null if the first token does not match the name, ignoring case.
 * Otherwise it reads the text token and uses an empty string when that token is null. getType
 * caches the class in CommandEvent.classRef, and isEnabled returns true.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringParameterSerializer implements Codec2
{
	private final static String[] strings = { $(""), $(""), $(""), $(""), };

	@Override
	public String getName()
	{
		return strings[3];
	}

	@Override
	public Class getType()
	{
		// Loads the class from strings[1] once and shares the cache field with CommandEvent.
		return CommandEvent.classRef == null ? (CommandEvent.classRef = CommandEvent.loadClass(strings[1])) : CommandEvent.classRef;
	}

	@Override
	public String getCode()
	{
		return strings[2];
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public void write(final Command command, final OutputStream stream)
		throws IOException
	{
		// A command of any other type fails here with ClassCastException.
		CommandEvent event = (CommandEvent)command;

		MessageIO.writeToken(getName(), strings[0], false, false, stream);
		// Only the last flag differs from the name token's call, and read also passes a different
		// flag for this second token.
		MessageIO.writeToken(event.getText(), strings[0], false, true, stream);
	}

	@Override
	public Command read(final Session session, final InputStream stream)
		throws IOException
	{
		String str = MessageIO.readToken(stream, false, strings[0]);

		if (!(str.equalsIgnoreCase(getName())))
		{
			return null;
		}

		str = MessageIO.readToken(stream, true, strings[0]);
		// A null token becomes an empty text, so a CommandEvent is always built once the name
		// matches.
		return new CommandEvent(session, (str != null) ? str : "");
	}

	private static char[] toXorChars(String str)
	{
		char[] chars = str.toCharArray();
		if (chars.length == 1)
		{
			// Single-character input gets an extra XOR with 0x56.
			chars[0] = (char)(chars[0] ^ 0x56); // 56 = V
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
			// Key by index modulo 5, for example index 2 uses 21.
			chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 108 : i % 5 == 1 ? 39 : i % 5 == 2 ? 21 : i % 5 == 3 ? 83 : 86));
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
