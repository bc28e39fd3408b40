/*
 * A message of type 10 that holds an opaque byte handle and an Attributes object. readFrom reads a
 * timestamp, the handle and the attributes, then sets the timestamp on the new message. writeTo
 * lets the Message superclass write its part before it appends the handle and the attributes.
 * accept passes the message to a Visitor and returns whatever message the visitor gives back.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HandleMessage extends Message {
	public static final int messageType;

	static {
		messageType = 10;
	}

	private final byte[] handle;
	private final Attributes attrs;
	private static final String[] labels;

	static {
		labels = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
	}

	/**
	 * The constructor takes no timestamp, so the timestamp is read first and set only after the
	 * message is built; the read order must match the write order of the fields.
	 */
	public static Message readFrom(InputStream in) throws IOException {
		long timestamp = LongIO.readUIntStrict(in);
		byte[] handle = BytesCodec2.readBytes(in);
		Attributes attrs = Attributes.readFrom(in);
		Message message = new HandleMessage(handle, attrs);
		message.setTimestamp(timestamp);
		return message;
	}

	/**
	 * Both arguments must be non-null. The handle array is stored as given, so the array that
	 * getHandle returns is this message's own, and changes to it change the message.
	 */
	public HandleMessage(byte[] handle, Attributes attrs) {
		super(messageType);
		Assert.notNull(handle);
		Assert.notNull(attrs);
		this.handle = handle;
		this.attrs = attrs;
	}

	public byte[] getHandle() {
		return handle;
	}

	public Attributes getAttrs() {
		return attrs;
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		BytesCodec2.writeBytes(handle, out);
		attrs.writeTo(out);
	}

	/**
	 * A null visitor fails the assertion; otherwise the visitor's return value becomes this
	 * method's result.
	 */
	public Message accept(Visitor visitor) throws IOException {
		Assert.notNull(visitor);
		return visitor.visit(this);
	}

	/**
	 * The handle bytes appear as signed decimals separated by spaces, for example {10, -1} as "10
	 * -1", followed by the attributes' own toString.
	 */
	public String toString() {
		int flg = Attributes.flags;
		StringBuffer sb = new StringBuffer();
		sb.append(labels[0]);
		sb.append(labels[1]);
		int i = 0;
		for (; i < handle.length; i++) {
			sb.append(handle[i]);
			if (i < handle.length - 1) {
				sb.append(' ');
			}
			if (flg != 0) {
				break;
			}
		}
		;
		sb.append(labels[2]).append(attrs);
		return sb.toString();
	}

	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		int i = chars.length;
		if (i == 1) {
			i = 0;
			chars[i] = (char) (chars[i] ^ 0x68);
		}
		return chars;
	}

	/**
	 * Each char is XORed in place with a key chosen by index mod 5, and the result is interned.
	 */
	private static String decodeString(char[] chars) {
		int i = chars.length;
		char[] dest = chars;
		int pos = 0;
		for (; i > pos; pos++) {
			switch (pos % 5) {
				case 0:
					dest[pos] = (char) (dest[pos] ^ 0x6d);
					break;
				case 1:
					dest[pos] = (char) (dest[pos] ^ 0x3);
					break;
				case 2:
					dest[pos] = (char) (dest[pos] ^ 0x22);
					break;
				case 3:
					dest[pos] = (char) (dest[pos] ^ 0x8);
					break;
				default:
					dest[pos] = (char) (dest[pos] ^ 0x68);
			}
		}

		return new String(dest).intern();
	}
}
