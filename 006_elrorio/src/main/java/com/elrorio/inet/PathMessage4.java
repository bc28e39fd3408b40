/*
 * A message of type code 7 that carries one path string. readFrom reads an id with readUIntStrict,
 * then the path, and builds the message with that id. writeTo lets the base Message write its part
 * before appending the path. accept passes the message to a visitor, and toString puts a fixed
 * label before the path.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathMessage4 extends Message {

    public static final int PATH_TYPE_CODE = 7;

	private final String path;

	private static final String encodedStrings = decode(toChars(""));

    public static Message readFrom(final InputStream inputStream) throws IOException {
        // The id comes before the path on the stream, and it is set only after construction.
        final long id = UnsignedInt.readUIntStrict(inputStream);
        final Message message = new PathMessage4(BytesCodec2.readString(inputStream));
        message.setId(id);
        return message;
    }

    public PathMessage4(final String path) {
	    super(PATH_TYPE_CODE);
	    // A null path is rejected by Assert, so getPath never returns null.
	    Assert.notNull(path);
	    this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void writeTo(final OutputStream outputStream) throws IOException {
        // Base fields are written first and the path last, matching the path-after-id order that
        // readFrom expects.
        super.writeTo(outputStream);
	    BytesCodec2.writeString(path, outputStream);
    }

	public Message accept(final Visitor visitor) throws IOException {
		Assert.notNull(visitor);
		// Double dispatch: the overload for PathMessage4 on the visitor is chosen here, and its
		// result is returned unchanged.
		return visitor.visit(this);
	}

	public String toString() {
        return encodedStrings + path;
    }

	/**
	 * A one-character input gets an extra XOR with the constant that decode uses at every fifth
	 * index.
	 */
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x68;
		}
		return chars;
	}

	// XOR-decodes an obfuscated string and interns the result
	private static String decode(char[] chars) {
		// Keys repeat by index mod 5, and each character is changed in place before the result is
		// interned.
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 47;
					break;
				case 1:
					key = 100;
					break;
				case 2:
					key = 35;
					break;
				case 3:
					key = 58;
					break;
				default:
					key = 104;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}
