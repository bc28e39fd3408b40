/*
 * An abstract command holding three non-null byte arrays that subclasses supply. Each field can be
 * read raw or as a string decoded by StringTools.decode with the same fixed second argument. The
 * parameters string places the inherited id and the three decoded strings between fixed labels,
 * and handlers receive the command through RequestVisitor.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Base class for events carrying three byte values.
 */
public abstract class ThreeFieldMessage extends Command
{
	private final byte[] firstValue;
	private final byte[] secondValue;
	private final byte[] thirdValue;

	private static final String[] encodedStrings = new String[]{decode(charsOf("")), decode(charsOf("")), decode(charsOf("")), decode(charsOf("")), decode(charsOf("")), decode(charsOf("")),};

	protected ThreeFieldMessage(Session origin, byte[] firstValue, byte[] secondValue, byte[] thirdValue)
	{
		super(origin);
		// Each array is checked just before it is stored, so a null later argument fails after
		// earlier fields are set and the object is never returned. The arrays are kept without
		// copying.
		Assert.notNull(firstValue);
		this.firstValue = firstValue;
		Assert.notNull(secondValue);
		this.secondValue = secondValue;
		Assert.notNull(thirdValue);
		this.thirdValue = thirdValue;
	}

	public byte[] getFirstValue()
	{
		return firstValue;
	}

	public String getFirstString()
	{
		// All three string getters decode with encodedStrings[5], so changing that entry changes
		// how every field is read.
		return StringTools.decode(firstValue, encodedStrings[5]);
	}

	public byte[] getSecondValue()
	{
		return secondValue;
	}

	public String getSecondString()
	{
		return StringTools.decode(secondValue, encodedStrings[5]);
	}

	public byte[] getThirdValue()
	{
		return thirdValue;
	}

	public String getThirdString()
	{
		return StringTools.decode(thirdValue, encodedStrings[5]);
	}


	/** The user name of an SSH user-auth request (the first field). */
	public String getUserName()
	{
		return getFirstString();
	}

	/** The service the user-auth request asks for (the second field). */
	public String getServiceName()
	{
		return getSecondString();
	}

	public String getName()
	{
		return encodedStrings[0];
	}

	public String getParametersString()
	{
		// Labels appear in index order 1, 4, 3, 2 around the id and the three fields. Entry 0 is
		// the name and entry 5 is the decoding argument; neither is printed here.
		return new StringBuffer().append(encodedStrings[1]).append(id).append(encodedStrings[4]).append(getFirstString()).append(encodedStrings[3]).append(getSecondString()).append(encodedStrings[2]).append(getThirdString()).toString();
	}

	protected void accept(EventHandler visitor)
	{
		((RequestVisitor) visitor).visit(this);
	}

	// Reverses the XOR masking of the string constants.
    private static char[] charsOf(final String input) {
		char[] raw = input.toCharArray();
		if (raw.length == 1) {
			raw[0] ^= 20;
		}
		return raw;
	}

	private static String decode(final char[] input) {
		final char[] cooked = input;
		for (int i = 0, len = cooked.length; i < len; i++) {
			cooked[i] ^= switch (i % 5) {
				case 0 -> 20;
				case 1 -> 107;
				case 2 -> 77;
				case 3 -> 4;
				default -> 20;
			};
		}
		return new String(cooked).intern();
	}
}
