package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class SimpleCommand extends Command {

	public SimpleCommand(Session session) {
		super(session);
	}

	public String getName() {
		return commandName;
	}

	public String getParametersString() {
		return "";
	}

	protected void accept(EventHandler handler) {
		((Handler) handler).handle(this);
	}

	private static char[] xorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0b00110010;
		}
		return chars;
	}

	// decodes a string literal with a repeating five-character key
	private static String xorToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= "\u0018\f\u0003b2".charAt(i % 5);
		}
		return new String(chars).intern();
	}

	private static final String commandName;

	static {
		commandName = xorToString(xorChars(""));
	}

    public interface Handler extends EventHandler {
        void handle(SimpleCommand command);
    }
}
