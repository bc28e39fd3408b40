/*
 * Converts NoticeEvent commands to and from two tokens: first the codec's name, then the notice
 * text. read returns null unless the first token matches the name ignoring case, and only then
 * reads the text into a new NoticeEvent for the Session. Unlike BinaryMessageCodec, isEnabled
 * reports false.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextMessageCodec implements Codec2 {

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
			value[0] ^= 9;
		}
		return value;
	}
	// XOR-decodes an obfuscated string literal
	private static String decryptString(char[] value){
		char[] temp = value;
		for (int i = 0, length = value.length; i < length; i++) {
			char prefix = '\t';
			switch (i % 5) {
				case 0:
					prefix = '0';
					break;
				case 1:
					prefix = '\u007F';
					break;
				case 2:
					prefix = 'g';
					break;
				case 3:
					prefix = '(';
					break;
			}
			value[i] = (char) (temp[i] ^ prefix);
		}
		return new String(value).intern();
	}

	public String getName() {
		return strings[3];
	}

	public Class getType() {
		// The Class is cached in NoticeEvent.classRef, so the name lookup runs on the first call
		// only.
		return (NoticeEvent.classRef == null ? (NoticeEvent.classRef = NoticeEvent
		    .loadClass(strings[0])) : NoticeEvent.classRef);
	}

	public String getCode() {
		return strings[2];
	}

	public boolean isEnabled() {
		return false;
	}

	public void write(Command command, OutputStream out) throws IOException {
		NoticeEvent notice = (NoticeEvent) command;
		MessageIO.writeToken(getName(), strings[1], false, false, out);
		// The text goes out untransformed, whereas BinaryMessageCodec encodes its target before
		// writing it.
		MessageIO.writeToken(notice.getText(), strings[1], false, true, out);
	}

	public Command read(Session session, InputStream in) throws IOException {
		// A mismatch returns null and leaves the text token unread in the stream.
		if (!MessageIO.readToken(in, false, strings[1]).equalsIgnoreCase(getName())) {
			return null;
		}

		String text = MessageIO.readToken(in, true, strings[1]);

		return new NoticeEvent(session, text);
	}

}
