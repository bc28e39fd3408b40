/*
 * Command event carrying a session, a start and end position and a byte array, shown as its id,
 * range, byte count and a hex dump of a bounded prefix of the data.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class RangedDataEvent extends Command
{

	public RangedDataEvent(Session session, long start, long end, byte[] data)
	{
		// No id is passed here; the id that getParametersString prints comes from Command.
		super(session);
		// start and end are stored as given; nothing ties them to each other or to data.length.
		this.start = start;
		this.end = end;
		Assert.notNull(data);
		// Kept by reference, and getData returns this same array.
		this.data = data;
	}

	public long getStart()
	{
		return start;
	}

	public long getEnd()
	{
		return end;
	}

	public byte[] getData()
	{
		return data;
	}

	public String getName()
	{
		return strings[0];
	}

	public String getParametersString()
	{
		// Parts appear in this order: id, start, end, data.length, then the hex dump of bytes 0 up
		// to limitLength(data.length).
		return (new StringBuffer()).append(strings[1]).append(id).append(strings[6]).append(start).append(strings[3]).append(end).append(strings[2]).append(data.length).append(strings[5]).append(HexFormat.formatData(data, 0, limitLength(data.length))).append(strings[4]).toString();
	}

	/**
	 * Any handler that is not a RangedDataEventHandler fails the cast with ClassCastException.
	 */
	protected void accept(EventHandler handler)
	{
		((RangedDataEventHandler)handler).handle(this);
	}

	private final long start;
	private final long end;
	private final byte[] data;
	public static final long VERSION = 1L;
	private static final String strings[];
	
	static 
	{
		// Seven labels built once at class init; getName uses index 0 and getParametersString the
		// other six.
		String[] strs = {
				fromXorChars(toXorChars("")), 
				fromXorChars(toXorChars("")), 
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
			chars[0] ^= 0x4c;
		}
		return chars;
	}

	/**
	 * Cycles through five XOR constants by index and returns an interned String so equal labels
	 * share one instance.
	 */
	private static String fromXorChars(final char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			// get key modulo 5
			switch (i % 5) {
			case 0:
				chars[i] = (char) (chars[i] ^ 0x76);
				break;

			case 1:
				chars[i] = (char) (chars[i] ^ 0x6a);
				break;

			case 2:
				chars[i] = (char) (chars[i] ^ 0x0c);
				break;

			case 3:
				chars[i] = (char) (chars[i] ^ 0x38);
				break;

			default:
				chars[i] = (char) (chars[i] ^ 0x4c);
			}
		}

		return (new String(chars)).intern();
	}
	
}
