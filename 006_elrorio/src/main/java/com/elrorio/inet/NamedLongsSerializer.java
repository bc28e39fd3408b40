/*
 * Encodes a RangedCommand as a name token followed by its key, its start value and its end value,
 * and decodes that layout back. getType loads the command class once and caches it in
 * RangedCommand's static field. read checks the first token without regard to case, reads up to
 * three values and picks the constructor arguments from which numbers arrived.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedLongsSerializer implements Codec2
{
	private static final String[] strings = {decode(toChars("")), decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))};

	public String getName()
	{
		return strings[1];
	}

	public Class getType()
	{
		if(RangedCommand.cachedClass == null)
			return RangedCommand.cachedClass = RangedCommand.classForName(strings[3]);
		else
			return RangedCommand.cachedClass;
	}

	public String getCode()
	{
		return strings[2];
	}

	public boolean isEnabled()
	{
		return true;
	}

	public void write(Command message, OutputStream os)
		throws IOException
	{
		RangedCommand n = (RangedCommand)message;
		MessageIO.writeToken(getName(), strings[0], false, false, os);
		// The key is written with the first flag set to true, unlike the name and the two numbers.
		MessageIO.writeToken(n.getKey(), strings[0], true, true, os);
		// getStart and getEnd must both be non-null here, since toString is called on each.
		MessageIO.writeToken(n.getStart().toString(), strings[0], false, true, os);
		MessageIO.writeToken(n.getEnd().toString(), strings[0], false, true, os);
	}

	public Command read(Session binding, InputStream is)
		throws IOException
	{
		String name = MessageIO.readToken(is, false, strings[0]);
		if(!name.equalsIgnoreCase(getName()))
			return null;
		String key = MessageIO.readValue(is, strings[0]);
		String s1 = MessageIO.readValue(is, strings[0]);
		String s2 = MessageIO.readValue(is, strings[0]);
		// When both numbers are present, the first becomes the start and the second the end.
		if(s1 != null && s2 != null)
			return new RangedCommand(binding, key, new Long(s1), new Long(s2));
		// With only s1 present, it becomes the end and the start is null; when s1 is null, both
		// bounds are null even if s2 was read.
		if(s1 != null)
			return new RangedCommand(binding, key, null, new Long(s1));
		else
			return new RangedCommand(binding, key, null, null);
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x16;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 6;
					break;
				case 1:
					key = 49;
					break;
				case 2:
					key = 80;
					break;
				case 3:
					key = 72;
					break;
				default:
					key = 22;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
