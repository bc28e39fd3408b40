/*
 * Message with type id 105 that carries one attribute set. readFrom reads a strict unsigned id and
 * the attributes, and writeTo writes the superclass header followed by the attributes, so the two
 * stay in matching order.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetAttrsCommand extends Message {

	public static final int TYPE_ID = 105;
	private final Attributes attrs;

	public static Message readFrom(InputStream input) throws IOException {
		// The id comes first on the wire and is applied with setId after the message is built.
		long id = UnsignedInt.readUIntStrict(input);
		Attributes attrs = Attributes.readFrom(input);
		
		Message result = new com.elrorio.inet.SetAttrsCommand(attrs);
		result.setId(id);
		
		return result;
	}

	public SetAttrsCommand(Attributes attrs) {
		super(TYPE_ID);
		
		// A null attribute set is caught by Assert.notNull here.
		Assert.notNull(attrs);
		
		this.attrs = attrs;
	}
	
	public Attributes getAttrs() {
		return attrs;
	}

	public void writeTo(OutputStream output) throws IOException {
		// The header must come before the attributes to match the read order in readFrom.
		super.writeTo(output);

		attrs.writeTo(output);
	}

	public String toString() {
		return new StringBuffer().append(TO_STRING_PREFIX).append(attrs).toString();
	}

	private static final String TO_STRING_PREFIX = decode(toXorChars(""));

	// decodes an obfuscated string constant
	private static final char[] toXorChars(String string) {
		char[] array = string.toCharArray();
		if (array.length == 1) {
			array[0] = (char) (array[0] ^ 'F');
		}
		return array;
	}

	/**
	 * XORs each character with a key picked by its index modulo 5 and interns the string.
	 */
	private static final String decode(char[] array) {
		for (int len = array.length, i = 0; len > i; ++i) {
			char c = array[i];
			switch (i % 5) {
				case 0:
					array[i] = (char) (c ^ 5);
					break;
				case 1:
					array[i] = (char) (c ^ 'X');
					break;
				case 2:
					array[i] = (char) (c ^ 'X');
					break;
				case 3:
					array[i] = (char) (c ^ '(');
					break;
				default:
					array[i] = (char) (c ^ 'F');
					break;
			}
		}
		return new String(array).intern();
	}

}
