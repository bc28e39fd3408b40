/*
 * Text codec for NamedStringCommand. write emits the command name, then the key and then the value
 * as tokens, all with the same separator constant. read takes two tokens, joins them with a space
 * and compares the result to the command name, ignoring case. Only on a match does it read two
 * values and build the command. The command class is resolved by name once and cached in a static
 * field of NamedStringCommand.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes {@link NamedStringCommand}s as a two-word command name
 * followed by two values.
 */

public final class StringPairCodec implements Codec2 {
	
	/** {@inheritDoc} */
	public String getCommandName() {
		return strings[3];
	}
	
	/** {@inheritDoc} */
	public Class getCommandClass() {
		
		return (NamedStringCommand.classRef == null)
				? (NamedStringCommand.classRef = NamedStringCommand.loadClass(strings[1]))
				: NamedStringCommand.classRef;
		
	}
	
	/** {@inheritDoc} */
	public boolean isEnabled() {
		return true;
	}
	
	/** {@inheritDoc} */
	public void write(Command command, OutputStream outputstream) throws IOException {
		
		NamedStringCommand namedCommand = (NamedStringCommand) command;
		// Order must match read: name first, then key, then value.
		MessageIO.writeToken(getCommandName(), strings[0], false, false, outputstream);
		MessageIO.writeToken(namedCommand.getKey(), strings[0], true, true, outputstream);
		MessageIO.writeToken(namedCommand.getValue(), strings[0], true, true, outputstream);
	}
	
	/** {@inheritDoc} */
	public Command read(Session session, InputStream inputstream) throws IOException {
		
		String key1 = MessageIO.readToken(inputstream, false, strings[0]);
		String key2 = MessageIO.readToken(inputstream, false, strings[0]);
		
		String line = key1 + ' ' + key2;
		// A mismatch returns null after the two name tokens have already been consumed, so the
		// caller gets null rather than an exception, and the two values stay unread.
		if (!line.equalsIgnoreCase(getCommandName()))
			return null;
		
		String val1 = MessageIO.readValue(inputstream, strings[0]);
		String val2 = MessageIO.readValue(inputstream, strings[0]);
		
		return new NamedStringCommand(session, val1, val2);
		
	}
	
	/** {@inheritDoc} */
	public String getDescription() {
		return strings[2];
	}
	
	// Undoes the XOR masking applied to embedded strings.
	private static char[] decodeKey(String key) {
		final char keyChars[] = key.toCharArray();
		if (keyChars.length == 1)
			keyChars[0] ^= 5;
		return keyChars;
	}
	
	private static String decode(char[] chars) {
		int i = 0;
		for (int len = chars.length; i < len; i++)
			switch (i % 5) {
			case 0:
				chars[i] ^= '~';
				break;
			case 1:
				chars[i] ^= '|';
				break;
			case 2:
				chars[i] ^= '?';
				break;
			case 3:
				chars[i] ^= 'q';
				break;
			default:
				chars[i] ^= 5;
				break;
			}
		
		return (new String(chars)).intern();
	}
	
	private static final String strings[] = {
			decode(decodeKey("")),
			decode(decodeKey("")),
			decode(decodeKey("")),
			decode(decodeKey(""))
	};
	
}
