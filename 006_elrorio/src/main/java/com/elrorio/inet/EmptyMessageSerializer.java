/*
 * Encodes a parameterless command as a single name token and decodes it back. getType loads the
 * command class once and caches it in a static field of ParameterlessMessage. write checks the
 * message's exact class against that type before it writes the name. read consumes one token and
 * builds a ParameterlessMessage only when the token matches the name, ignoring case; names,
 * separators and the assertion message all come from the strings table built at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serialize empty messages.
 */
public final class EmptyMessageSerializer implements Codec2 {
	private static final String[] strings = {decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars(""))};

    public String getName() {
        return strings[1];
    }

    public Class getType() {
        // The first call loads the class named by strings[0] and stores it in the shared static
        // field; later calls reuse it without another lookup.
        if(ParameterlessMessage.cachedClass == null)
            return ParameterlessMessage.cachedClass = ParameterlessMessage.classForName(strings[0]);
        else
            return ParameterlessMessage.cachedClass;
    }

    public String getCode() {
        return strings[4];
    }

    public boolean isEnabled() {
        return true;
    }

    public void write(Command message, OutputStream os) throws IOException {
        // The check compares classes for equality, so a subclass of the expected type fails the
        // assertion.
        Assert.areEqual(message.getClass(), getType(), strings[2]);
        MessageIO.writeToken(getName(), strings[3], false, false, os);
    }

    public Command read(Session binding, InputStream is) throws IOException {
        String name = MessageIO.readToken(is, false, strings[3]);
        // A token other than this codec's name yields null rather than an exception.
        if (!name.equalsIgnoreCase(getName())) return null;
        return new ParameterlessMessage(binding);
    }

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x64;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 88;
					break;
				case 1:
					key = 110;
					break;
				case 2:
					key = 31;
					break;
				case 3:
					key = 78;
					break;
				default:
					key = 100;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
