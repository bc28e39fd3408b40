package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents the Java&#153; class for the PATH packet.
 *
 */
public class PathPacket extends Message {

	/**
	 * Predefined integer representation of this type of command.
	 */
	public static final int messageType = 15;

	private final String path;

    private static final String pathLabel = decode(toChars(""));

    /**
	 * Reads the packet data from the specified stream.
	 * @param stream source stream.
	 * @return new path packet based on the data
	 * @throws IOException if an IOException occurs.
	 */
	public static Message readFrom(InputStream stream) throws IOException {
		long size = IntCodec.readUIntStrict(stream);
		return new PathPacket(size, StringCodec.readString(stream));
	}

	/**
	 * Constructs a new Path packet.
	 * @param size Size of the packet.
	 * @param path Path string.
	 */
	private PathPacket(long size, String path) {
		this(path);
		setSize(size);
	}

	/**
	 * Constructs a Path packet for the set path.
	 * @param path Path string.
	 */
	public PathPacket(String path) {
		super(messageType);

		Assert.notNull(path);
		this.path = path;
	}

	/**
	 * Returns the path as the String.
	 * @return the path as the String.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Writes this packet to the stream.
	 * @param stream the stream for writing data into.
	 * @throws IOException if an IOException occurs.
	 */
	public void writeTo(OutputStream stream) throws IOException {
		super.writeTo(stream);
		StringCodec.writeString(path, stream);
	}

	/**
	 * Accepts visitor method.
	 * @param visitor the visitor
	 * @return Message
	 * @throws IOException if an IOException occurs.
	 */
	public Message accept(MessageVisitor4 visitor) throws IOException {
		Assert.notNull(visitor);
		return visitor.visit(this);
	}

	/**
	 * Returns the String representation of the current object.
	 * @return String baed on the packet's data.
	 */
	public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(pathLabel);
        buffer.append(path);
        return buffer.toString();
	}

	/**
	 * Converts a masked constant to characters, adjusting single-character values.
	 */
	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x3b;
		}
		return chars;
	}

	/**
	 * Decodes a masked string constant.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 125;
					break;
				case 1:
					key = 45;
					break;
				case 2:
					key = 22;
					break;
				case 3:
					key = 48;
					break;
				default:
					key = 59;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
