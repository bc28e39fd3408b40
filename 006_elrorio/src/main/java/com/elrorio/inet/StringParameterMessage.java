/*
 * A command holding one string value, which is checked by Assert.isValidString at construction.
 * Its name and its parameter label are fixed strings built when the class loads, and it reaches
 * handlers through ChannelVisitor2.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * An event carrying a single string parameter.
 */
public final class StringParameterMessage extends Command
{
	private final String value;

	static Class cachedClass;

	/**
	 * Index 0 is the name returned by getName, and index 1 is the prefix placed before value in
	 * getParametersString.
	 */
	private static final String[] encodedStrings = new String[]{decode(charsOf("")), decode(charsOf(""))};

	public StringParameterMessage(Session origin, String value)
	{
		super(origin);
		Assert.isValidString(value);

		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	public String getName()
	{
		return encodedStrings[0];
	}

	public String getParametersString()
	{
		return new StringBuffer().append(encodedStrings[1]).append(value).toString();
	}

	/**
	 * A handler that is not a ChannelVisitor2 makes this cast throw ClassCastException.
	 */
	protected void accept(EventHandler visitor)
	{
		((ChannelVisitor2) visitor).visit(this);
	}

	// Reverses the XOR masking of the string constants.
    private static char[] charsOf(final String input) {
		char[] raw = input.toCharArray();
		if (raw.length == 1) {
			raw[0] ^= 50;
		}
		return raw;
	}

	private static String decode(final char[] input) {
		final char[] cooked = input;
		for (int i = 0, len = cooked.length; i < len; i++) {
			cooked[i] ^= switch (i % 5) {
				case 0 -> 74;
				case 1 -> 13;
				case 2 -> 107;
				case 3 -> 27;
				default -> 50;
			};
		}
		return new String(cooked).intern();
	}

    /** Resolves a class by name for the codecs of this message. */
    static Class loadClass(String name) {
        try {
            // A missing class surfaces as NoClassDefFoundError, with the ClassNotFoundException as
            // its cause.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
