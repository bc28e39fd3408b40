/*
 * A command whose name is computed once when the class loads and whose parameters string is always
 * empty; it reaches handlers through ConnectionVisitor2. classForName loads a class by name and
 * reports a missing class as a linkage error instead of a checked exception.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/**
 * An event that carries no parameters.
 */
public final class ParameterlessMessage extends Command
{
	static Class cachedClass;

	private static final String messageName = decode(charsOf(""));

	public ParameterlessMessage(Session origin)
	{
		super(origin);
	}

	public String getName()
	{
		return messageName;
	}

	public String getParametersString()
	{
		return "";
	}

	/**
	 * A handler that is not a ConnectionVisitor2 makes this cast throw ClassCastException.
	 */
	protected void accept(EventHandler visitor)
	{
		((ConnectionVisitor2) visitor).visit(this);
	}

	// Reverses the XOR masking of the string constants.
    private static char[] charsOf(final String input) {
		char[] raw = input.toCharArray();
		if (raw.length == 1) {
			raw[0] ^= 64;
		}
		return raw;
	}

	private static String decode(final char[] input) {
		final char[] cooked = input;
		for (int i = 0, len = cooked.length; i < len; i++) {
			cooked[i] ^= switch (i % 5) {
				case 0 -> 98;
				case 1 -> 35;
				case 2 -> 94;
				case 3 -> 35;
				default -> 64;
			};
		}
		return new String(cooked).intern();
	}

    /** Resolves a class by name for the codecs of this message. */
    static Class classForName(String name) {
        try {
            // A ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError that keeps
            // the original as its cause, so callers need no checked catch.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
