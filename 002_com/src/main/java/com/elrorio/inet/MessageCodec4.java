/*
 * Codec for SimpleCommand, which is written and read as a single name token with no other data.
 * write checks the command's class and then writes the name. read returns a new SimpleCommand when
 * the token matches the name ignoring case, and null otherwise.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MessageCodec4 implements Codec2 {

	private static final String[] strings = {decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars(""))};

	public String getName() {
		return strings[1];
	}

	public Class getMessageClass() {
		// The class is loaded by name on first use and then cached in a static field on
		// SimpleCommand.
		return SimpleCommand.cachedClass == null? (SimpleCommand.cachedClass = SimpleCommand.loadClass(strings[3])): SimpleCommand.cachedClass;
	}

	public String getIdentifier() {
		return strings[2];
	}

	public boolean isSecure() {
		return false;
	}

	public void write(Command command, OutputStream out) throws IOException {
		// Commands of any other class are refused before anything is written.
		Assert.areEqual(command.getClass(), getMessageClass(), strings[4]);
		MessageIO.writeToken(getName(), strings[0], false, false, out);
	}

	public Command read(Session session, InputStream in) throws IOException {
		// Returning null tells the caller that the token belongs to some other codec.
		if(!MessageIO.readToken(in, false, strings[0]).equalsIgnoreCase(getName())) return null;
		return new SimpleCommand(session);
	}

	// Decrypt support
	private static char[] toChars(String input) {
		char[] chars = input.toCharArray();
		if(chars.length == 1) chars[0] ^= 20;
		return chars;
	}

	private static String decrypt(char[] chars) {
		for(int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= new int[] {0x74, 0x47, 0x4, 0x7A, 0x14}[i % 5];
		return new String(chars).intern();
	}


}
