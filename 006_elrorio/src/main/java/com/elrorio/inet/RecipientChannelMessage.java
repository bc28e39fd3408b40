/*
 * A message of type 96 that carries only a recipient channel number, held in a long as
 * LongIO.readUIntStrict returns it. readFrom reads that number, and writeTo writes the superclass
 * part and then the number with the matching writeUIntStrict. The two accept overloads send the
 * message either to a ChannelVisitor together with its channel number or to a ConnectionVisitor
 * alone.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecipientChannelMessage extends BaseMessage {
	public static final int messageType;

	static {
		messageType = 96;
	}

	private final long recipientChannel;
	private static final String[] labels;

	static {
		labels = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};
	}

	/**
	 * A null stream fails the assertion before any byte is read.
	 */
	public static RecipientChannelMessage readFrom(InputStream in) throws IOException {
		Assert.notNull(in);
		long recipientChannel = LongIO.readUIntStrict(in);
		return new RecipientChannelMessage(recipientChannel);
	}

	public RecipientChannelMessage(long recipientChannel) {
		super(messageType);
		this.recipientChannel = recipientChannel;
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		LongIO.writeUIntStrict(recipientChannel, out);
	}

	public long getRecipientChannel() {
		return recipientChannel;
	}

	/**
	 * The channel number is passed to the visitor next to the message, so the visitor gets it
	 * without calling getRecipientChannel.
	 */
	public void accept(ChannelVisitor visitor) {
		Assert.notNull(visitor);
		visitor.visit(recipientChannel, this);
	}

	public void accept(ConnectionVisitor visitor) {
		Assert.notNull(visitor);
		visitor.visit(this);
	}

	/**
	 * Two fixed labels, the second followed directly by the channel number in decimal.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(labels[0]);
		sb.append(labels[1] + recipientChannel);
		return sb.toString();
	}

	/**
	 * Only a one-character input is XORed here, with the key of the default case below.
	 */
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		int i = chars.length;
		if (i == 1) {
			i = 0;
			chars[i] = (char) (chars[i] ^ 0x77);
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
					dest[pos] = (char) (dest[pos] ^ 0x1e);
					break;
				case 1:
					dest[pos] = (char) (dest[pos] ^ 0x59);
					break;
				case 2:
					dest[pos] = (char) (dest[pos] ^ 0x1b);
					break;
				case 3:
					dest[pos] = (char) (dest[pos] ^ 0x63);
					break;
				default:
					dest[pos] = (char) (dest[pos] ^ 0x77);
			}
		}

		return new String(dest).intern();
	}
}
