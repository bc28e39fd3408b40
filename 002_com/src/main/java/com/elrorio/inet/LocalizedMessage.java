/*
 * Status message that adds a text and a language tag to the status code handled by StatusMessage.
 * readFrom parses the id, code, text and tag in that order, and writeTo appends the text and tag
 * after the superclass output. toString joins the superclass text with two labelled fields. When
 * the static debugLevel is nonzero, each toString call also flips the shared Event.switched flag.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalizedMessage extends StatusMessage {
	public static Message readFrom(InputStream is) throws IOException {
		long id = UnsignedInt.readUIntStrict(is);
		int code = UnsignedInt.readInt(is);
		String message = BytesCodec2.readString(is);
		String lang = BytesCodec2.readString(is);
		Message msg = new LocalizedMessage(code, message, lang);
		// The id is set after construction because the constructor takes only the code, the text
		// and the tag.
		msg.setRequestId(id);
		return msg;
	}

	protected final String message;
	protected final String languageTag;
	public static int debugLevel;
	private static final String[] labels = { decodeString(decodeChars("")), decodeString(decodeChars("")) };

	public LocalizedMessage(int code, String message, String languageTag) {
		super(code);
		Assert.notNull(message);
		Assert.notNull(languageTag);
		this.message = message;
		this.languageTag = languageTag;
	}

	public String getMessage() {
		return message;
	}

	public String getLanguageTag() {
		return languageTag;
	}

	public void writeTo(OutputStream os) throws IOException {
		// The order must match readFrom: superclass fields first, then the message, then the tag.
		super.writeTo(os);
		BytesCodec2.writeString(message, os);
		BytesCodec2.writeString(languageTag, os);
	}

	public String toString() {
		int level = LocalizedMessage.debugLevel;
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.toString());
		buffer.append(labels[0]).append(message);
		buffer.append(labels[1]).append(languageTag).append("");
		String text = buffer.toString();
		// Each call with a nonzero debugLevel flips the shared flag, so two such calls leave it as
		// it was.
		if (level != 0) {
			Event.switched = !Event.switched;
		}
		return text;
	}

	private static char[] decodeChars(String s) {
		int let;
		char[] chars = s.toCharArray();
		let = chars.length;
		if (let == 1)
			chars[0] ^= 0x29;
		return chars;
	}

	// Restores a string constant hidden by XOR with a five-value key.
	private static String decodeString(char[] chars) {
		char before;
		char[] encChars = chars;
		int enc;
		int len = encChars.length;
		// The key value is chosen by index modulo 5 and repeats every five characters.
		for (int no = 0; (enc = len) > no; no++) {
			before = encChars[no];
			switch (no % 5) {
			case 0:
				enc = 101;
				break;
			case 1:
				enc = 30;
				break;
			case 2:
				enc = 15;
				break;
			case 3:
				enc = 125;
				break;
			default:
				enc = 41;
				break;
			}
			encChars[no] = (char) (before ^ enc);
		}
		return new String(encChars).intern();
	}

}
