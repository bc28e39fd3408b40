/*
 * a console command that carries one string parameter, checked when it is built; its name and the
 * prefix placed before the parameter come from decoded static strings, and accept hands the
 * command to a Handler.
 */
package com.elrorio.inet.mft.management.client.console;


import com.elrorio.inet.Session;
import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ParameterizedCommand extends Command {

	public ParameterizedCommand(Session session, String parameter) {
		super(session);
		Assert.isValidString(parameter);
		this.parameter = parameter;
	}

	public String getParameter() {
		return parameter;
	}

	public String getName() {
		return encodedStrings[0];
	}

	public String getParametersString() {
		// gives the decoded prefix followed directly by the parameter, with no separator added
		// here.
		return new StringBuffer(encodedStrings[1]).append(parameter).toString();
	}

	/**
	 * the handler must implement Handler, or the cast throws ClassCastException.
	 */
	protected void accept(EventHandler handler) {
		((Handler) handler).handle(this);
	}

	private static char[] xorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0b00101011;
		}
		return chars;
	}

	// decodes a string literal with a repeating five-character key
	private static String xorToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= "]G\rV+".charAt(i % 5);
		}
		return new String(chars).intern();
	}

	static {
		encodedStrings = (new String[] {
			xorToString(xorChars("")), xorToString(xorChars(""))
		});
	}

	private static final String encodedStrings[];
	private final String parameter;

    public interface Handler extends EventHandler {
        void handle(ParameterizedCommand command);
    }
}
