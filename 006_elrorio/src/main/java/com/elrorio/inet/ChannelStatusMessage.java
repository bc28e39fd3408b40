/*
 * A transfer command whose name bytes are built once, when the class is initialized. The
 * constructor hands those bytes to AbstractTransferCommand together with the client id, offset and
 * total byte count, and accept passes the command to handlers through WindowVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Transfer event whose name bytes are fixed.
 */
public final class ChannelStatusMessage extends AbstractTransferCommand
{
	public static final String name;
	public static final byte[] encodedBytes;

	public ChannelStatusMessage(Session origin, long clientId, long offset, long totalNumberOfBytes)
	{
		super(origin, encodedBytes, clientId, offset, totalNumberOfBytes);
	}

	protected void accept(EventHandler visitor)
	{
		((WindowVisitor) visitor).visit(this);
	}

	static
	{
		// name must be assigned before encodedBytes, because the encode call on the next line
		// reads ChannelStatusMessage.name.
		name = decode(charsOf(""));
		encodedBytes = StringTools.encode(ChannelStatusMessage.name, decode(charsOf("")));
	}

	// Reverses the XOR masking of the string constants.
    private static char[] charsOf(final String input) {
		char[] raw = input.toCharArray();
		if (raw.length == 1) {
			raw[0] ^= 38;
		}
		return raw;
	}

	private static String decode(final char[] input) {
		final char[] cooked = input;
		for (int i = 0, len = cooked.length; i < len; i++) {
			cooked[i] ^= switch (i % 5) {
				case 0 -> 13;
				case 1 -> 114;
				case 2 -> 45;
				case 3 -> 4;
				default -> 38;
			};
		}
		return new String(cooked).intern();
	}
}
