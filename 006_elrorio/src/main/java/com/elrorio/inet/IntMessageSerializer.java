/*
 * Encodes an IndexedCommand as a name token followed by its index as a decimal token, and decodes
 * the same layout back. getType loads the command class once and caches it in IndexedCommand's
 * static field. read returns null when the first token is not this codec's name, compared without
 * regard to case.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IntMessageSerializer implements Codec2
{
	private static final String[] strings = {decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars(""))};

	public String getName()
	{
		return strings[2];
	}

	public Class getType()
	{
		// The first call loads the class named by strings[3]; later calls return the cached value.
		if(IndexedCommand.cachedClass == null)
			return IndexedCommand.cachedClass = IndexedCommand.classForName(strings[3]);
		else
			return IndexedCommand.cachedClass;
	}

	public String getCode()
	{
		return strings[0];
	}

	public boolean isEnabled()
	{
		return true;
	}

	public void write(Command message, OutputStream os)
		throws IOException
	{
		// Any other command type fails here with ClassCastException.
		IndexedCommand m = (IndexedCommand)message;
		MessageIO.writeToken(getName(), strings[1], false, false, os);
		// The index is written with Integer.toString so that read can parse it back with
		// Integer.parseInt; for example, -5 is written as "-5".
		MessageIO.writeToken(Integer.toString(m.getIndex()), strings[1], false, true, os);
	}

	public Command read(Session binding, InputStream is)
		throws IOException
	{
		String name = MessageIO.readToken(is, false, strings[1]);
		if(!name.equalsIgnoreCase(getName()))
			return null;
		String iStr = MessageIO.readToken(is, true, strings[1]);
		// A token that is not a valid int throws NumberFormatException instead of returning null.
		int i = Integer.parseInt(iStr);
		return new IndexedCommand(binding, i);
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x3d;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 24;
					break;
				case 1:
					key = 97;
					break;
				case 2:
					key = 34;
					break;
				case 3:
					key = 119;
					break;
				default:
					key = 61;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
