/*
 * Converts TargetedEvent commands to and from a two-token wire form: first the codec's name, then
 * the event's target encoded by ExtendedHostPortCodec. write emits both tokens and passes
 * strings[1] to each MessageIO call. read checks the first token against the name before it
 * decodes the second token into a new TargetedEvent bound to the given Session. The name, the
 * code, that shared argument and the event class name all come from a static table that is filled
 * once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BinaryMessageCodec implements Codec2 {

	public String getName() {
		return strings[2];
	}

	public Class getType() {
		// The Class is cached in TargetedEvent.cachedClass, so the name lookup runs on the first
		// call only.
		return (TargetedEvent.cachedClass == null ? (TargetedEvent.cachedClass = TargetedEvent.loadClass(strings[3]))
		    : TargetedEvent.cachedClass);
	}

	public String getCode() {
		return strings[0];
	}

	public boolean isEnabled() {
		return true;
	}

	public void write(Command command, OutputStream out) throws IOException {
		TargetedEvent targetedEvent = (TargetedEvent) command;
		MessageIO.writeToken(getName(), strings[1], false, false, out);
		MessageIO.writeToken(ExtendedHostPortCodec.encode(targetedEvent.getTarget(), true, true), strings[1], false, true, out);
	}

	public Command read(Session session, InputStream in) throws IOException {
		// The name match ignores case; on a mismatch the method returns null and leaves the target
		// token unread in the stream.
		if (!MessageIO.readToken(in, false, strings[1]).equalsIgnoreCase(getName())) {
			return null;
		}

		ExtendedHostPort target = ExtendedHostPortCodec.decode(MessageIO.readToken(in, true, strings[1]));

		return new TargetedEvent(session, target);
	}

	private static final String[] strings = new String[4];
	static {
		strings[0] = decryptString(decodeChars(""));
		strings[1] = decryptString(decodeChars(""));
		strings[2] = decryptString(decodeChars(""));
		strings[3] = decryptString(decodeChars(""));
	}
	private static char[] decodeChars(String str){
		char[] value = str.toCharArray();
		if (value.length == 1) {
			value[0] ^= 99;
		}
		return value;
	}
	// XOR-decodes an obfuscated string literal
	private static String decryptString(char[] value){
		// temp is the same array as value, so the input array is overwritten in place rather than
		// copied.
		char[] temp = value;
		for (int i = 0, length = value.length; i < length; i++) {
			char prefix = 'c';
			// The key comes from the index mod 5: four cases set their own key, and indexes 4, 9
			// and so on keep the default that was set just above the switch.
			switch (i % 5) {
				case 0:
					prefix = '\u001A';
					break;
				case 1:
					prefix = 'F';
					break;
				case 2:
					prefix = '&';
					break;
				case 3:
					prefix = 'e';
					break;
			}
			value[i] = (char) (temp[i] ^ prefix);
		}
		return new String(value).intern();
	}
}
