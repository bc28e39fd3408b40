/*
 * Wraps a byte array together with a session and a client id, and passes it to handlers through
 * DataVisitor2. Its parameters string shows the id and the bytes as hexadecimal text produced by
 * HexFormat.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Event carrying raw bytes, shown in hexadecimal in its parameters string.
 */
public class HexDataMessage extends AbstractCommand
{
	private final byte[] data;

	private static final String[] encodedStrings = new String[]{decode(charsOf("")), decode(charsOf("")), decode(charsOf(""))};

	public HexDataMessage(Session origin, long clientId, byte[] data)
	{
		super(origin, clientId);
		Assert.notNull(data);
		// The array is stored as given, not copied, so later writes to the caller's array change
		// both getData and the parameters string.
		this.data = data;
	}

	public byte[] getData()
	{
		return data;
	}

	public String getName()
	{
		return encodedStrings[2];
	}

	public String getParametersString()
	{
		// Builds a label, the inherited id, a second label and then the hex form of data. A new
		// HexFormat is created on every call.
		return new StringBuffer().append(encodedStrings[1]).append(id).append(encodedStrings[0]).append(new HexFormat().format(data)).toString();
	}

	protected void accept(EventHandler visitor)
	{
		((DataVisitor2) visitor).visit(this);
	}

	// Reverses the XOR masking of the string constants.
    private static char[] charsOf(final String input) {
		char[] raw = input.toCharArray();
		if (raw.length == 1) {
			raw[0] ^= 69;
		}
		return raw;
	}

	private static String decode(final char[] input) {
		final char[] cooked = input;
		for (int i = 0, len = cooked.length; i < len; i++) {
			cooked[i] ^= switch (i % 5) {
				case 0 -> 120;
				case 1 -> 126;
				case 2 -> 83;
				case 3 -> 26;
				default -> 69;
			};
		}
		return new String(cooked).intern();
	}
}
