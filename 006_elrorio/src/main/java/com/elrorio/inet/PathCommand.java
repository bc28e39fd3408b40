/*
 * Message with type id 17 that carries a single path string. readFrom reads a strict unsigned id
 * and the path, and writeTo writes the superclass header followed by the path. accept hands the
 * command to a visitor and returns the visitor's reply message.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathCommand extends Message {

	public static final int TYPE_ID = 17;
	private final String path;

	public static Message readFrom(InputStream input) throws IOException {
		// The id is read before the path, which is then given to the new message with setId.
		long id = UnsignedInt.readUIntStrict(input);
		String path = BytesCodec2.readString(input);
		
		Message result = new com.elrorio.inet.PathCommand(path);
		result.setId(id);
		
		return result;
	}

	public PathCommand(String path) {
		super(TYPE_ID);
		
		// A null path is caught by Assert.notNull here.
		Assert.notNull(path);
		
		this.path = path;
	}
	
	public String getPath() {
		return path;
	}

	public void writeTo(OutputStream output) throws IOException {
		// The superclass header is written first, so readers take the id before the path.
		super.writeTo(output);

		BytesCodec2.writeString(path, output);
	}
	
	public Message accept(Visitor visitor) throws IOException {
		// Double dispatch: the visitor's overload for PathCommand decides what to return.
		Assert.notNull(visitor);
		return visitor.visit(this);
	}

	public String toString() {
		return new StringBuffer().append(TO_STRING_PREFIX).append(path).toString();
	}

	private static final String TO_STRING_PREFIX = decode(toXorChars(""));

	// decodes an obfuscated string constant
	private static final char[] toXorChars(String string) {
		char[] array = string.toCharArray();
		if (array.length == 1) {
			array[0] = (char) (array[0] ^ '\t');
		}
		return array;
	}

	/**
	 * XORs each character with one of five keys by index modulo 5 and interns the string.
	 */
	private static final String decode(char[] array) {
		for (int len = array.length, i = 0; len > i; ++i) {
			char c = array[i];
			switch (i % 5) {
				case 0:
					array[i] = (char) (c ^ '<');
					break;
				case 1:
					array[i] = (char) (c ^ 'D');
					break;
				case 2:
					array[i] = (char) (c ^ '/');
					break;
				case 3:
					array[i] = (char) (c ^ '7');
					break;
				default:
					array[i] = (char) (c ^ '\t');
					break;
			}
		}
		return new String(array).intern();
	}

}
