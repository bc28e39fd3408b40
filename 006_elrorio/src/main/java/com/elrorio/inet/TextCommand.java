package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TextCommand extends Command {

	private final String text;

	public TextCommand(Session session, String text) {
		super(session);
		Assert.notNull(text);
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public String getName() {
		return strings[0];
	}

	public String getParametersString() {
		return strings[1] + text;
	}

	protected void accept(EventHandler handler) {
		((Handler) handler).handle(this);
	}

	private static final String[] strings;
	static {
		final String[] str = new String[2];
		str[0] = decryptString(decodeChars(""));
		str[1] = decryptString(decodeChars(""));
		strings = str;
	}
	private static char[] decodeChars(String str){
		char[] value = str.toCharArray();
		if (value.length == 1) {
			value[0] ^= 11;
		}
		return value;
	}
	// XOR-decodes an obfuscated string literal
	private static String decryptString(char[] value){
		char[] temp = value;
		for (int i = 0, length = value.length; i < length; i++) {
			char prefix = '\u000B';
			switch (i % 5) {
				case 0:
					prefix = '\u001F';
					break;
				case 1:
					prefix = 'K';
					break;
				case 2:
					prefix = 'v';
					break;
				case 3:
					prefix = '\u0019';
					break;
			}
			value[i] = (char) (temp[i] ^ prefix);
		}
		return new String(value).intern();
	}
	static Class handlerClass;
	static Class loadClass(String str){
		try {
			return Class.forName(str);
		}
		catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}


    public interface Handler extends EventHandler {
        void handle(TextCommand event);
    }
}
