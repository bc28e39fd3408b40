/*
 * Command event carrying a session, a numeric id and a raw byte array, shown as its id, byte count
 * and a hex dump of a bounded prefix of the data.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class HexDataEvent extends Command
{

	public HexDataEvent(Session session, long id, byte[] data)
	{
		super(session, id);
		Assert.notNull(data);
		// The array is kept by reference, not copied, and getData returns that same array.
		this.data = data;
	}

	public byte[] getData()
	{
		return data;
	}

	public String getName()
	{
		return strings[4];
	}

	public String getParametersString()
	{
		// Joins fixed labels with id, data.length and the HexFormat output for bytes 0 up to
		// limitLength(data.length).
		return (new StringBuffer()).append(strings[1]).append(id).append(strings[3]).append(data.length).append(strings[0]).append(HexFormat.formatData(data, 0, limitLength(data.length))).append(strings[2]).toString();
	}

	/**
	 * Only a Bindable handler can take this event; any other handler fails the cast with
	 * ClassCastException.
	 */
	protected void accept(EventHandler handler)
	{
		((Bindable)handler).handle(this);
	}

	private final byte[] data;
	
	private static final String strings[];

	static 
	{
		// Five fixed labels built once at class init; getName uses index 4 and getParametersString
		// the rest.
		String[] strs = {
				fromXorChars(toXorChars("")),
				fromXorChars(toXorChars("")),
				fromXorChars(toXorChars("")),
				fromXorChars(toXorChars("")),
				fromXorChars(toXorChars(""))};
		strings = strs;
	}
	
	private static char[] toXorChars(String value) {
		char chars[] = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x5f;
		}
		return chars;
	}

	/**
	 * Cycles through five XOR constants by index and returns an interned String, so equal labels
	 * share one instance.
	 */
	private static String fromXorChars(final char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			// get key modulo 5
			switch (i % 5) {
			case 0:
				chars[i] = (char) (chars[i] ^ 0x7d);
				break;

			case 1:
				chars[i] = (char) (chars[i] ^ 0x7e);
				break;

			case 2:
				chars[i] = (char) (chars[i] ^ 0x3e);
				break;

			case 3:
				chars[i] = (char) (chars[i] ^ 0x7e);
				break;

			default:
				chars[i] = (char) (chars[i] ^ 0x5f);
			}
		}

		return (new String(chars)).intern();
	}
}
