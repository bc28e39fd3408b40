/*
 * Command event whose parameters string is built from the label field inherited from Command.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/**
 * Event whose parameters string shows the label of the base event.
 */
public final class ParameterizedEvent extends Command {

	private static final String[] strings = {decrypt(toChars("")), decrypt(toChars(""))};

	public ParameterizedEvent(Session source) {
		super(source);
	}

	public String getName() {
		return strings[1];
	}

	public String getParametersString() {
		// label is not set in this class; it comes from Command.
		return strings[0] + label;
	}

	/**
	 * The handler must be a ParameterizedEventHandler, or the cast throws.
	 */
	protected void accept(EventHandler handler) {
		((ParameterizedEventHandler)handler).handle(this);
	}

	// Decrypt support
	private static char[] toChars(String input) {
		char[] chars = input.toCharArray();
		if(chars.length == 1) chars[0] ^= 47;
		return chars;
	}

	private static String decrypt(char[] chars) {
		for(int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= new int[] {0x6D, 0x29, 0x19, 0x6, 0x2F}[i % 5];
		return new String(chars).intern();
	}


}
