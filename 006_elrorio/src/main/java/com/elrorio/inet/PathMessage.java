/*
 * Message of type 16 that carries one non-null path. writeTo writes the base message fields and
 * then the path string. readFrom reads a strict unsigned sequence number followed by the path and
 * rebuilds the message through the private constructor, which restores that number. toString puts
 * a fixed label before the path.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A message containing a path.
 */
public class PathMessage extends Message {

	public static final int PATH_TYPE = 16;


	private final String path;

	private static final String strings = xorDecode(toXorChars(""));

	public static Message readFrom(InputStream in) throws IOException {
		long seqNum = UnsignedInt.readUIntStrict(in);
		String path = BytesCodec2.readString(in);
		return new PathMessage(seqNum, path);
	}

	private PathMessage(long seqNum, String path) {
		this(path);
		// The sequence number is set only after the public constructor has checked the path and
		// fixed the message type.
		setSequenceNumber(seqNum);
	}


	public PathMessage(String path) {
		super(PATH_TYPE);

		// Every way of building the message passes through this check, including messages read
		// from a stream.
		Assert.notNull(path);

		this.path = path;
	}


	public String getPath() {
		return path;
	}


	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);

		BytesCodec2.writeString(path, out);
	}


	/*
	 * Visitor support
	 */
	public Message accept(Visitor v) throws IOException {
		Assert.notNull(v);
		return v.visit(this);
	}


	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(strings).append(path);

		return buf.toString();
	}

	static private char[] toXorChars(String in) {
		char[] out = in.toCharArray();
		if (out.length == 1)
			out[0] ^= 54;
		return out;
	}

	static private String xorDecode(char[] in) {
		String out = "";

		for (int offset = 0; offset < in.length; offset++) {
			in[offset] ^= offset % 5 == 0 ? 63
					: (offset % 5 == 1) ? 110 : (offset % 5 == 2) ? 40
							: (offset % 5 == 3) ? 116 : 54;
		}

		out = new String(in).intern();
		return out;
	}

}
