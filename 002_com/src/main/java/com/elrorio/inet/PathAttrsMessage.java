/*
 * Message of type 9 that pairs a non-null path with its attribute Value. On the stream an id comes
 * first, followed by the path string and then the attributes. readFrom reads the id separately and
 * sets it after construction. writeTo lets Message.writeTo write its part before appending the
 * path and the attributes. accept hands the message to a MessageVisitor4.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathAttrsMessage extends Message {
	
	public static final int TYPE_PATH_ATTRS = 9;
	
	private final String path;
	private final Value attrs;

	public static Message readFrom(InputStream in) throws IOException {

		long id = UnsignedInt.readUIntStrict(in);

		// Java evaluates the arguments left to right, so readString consumes the path before
		// Value.readFrom reads the attributes, matching the order in writeTo.
		Message en = new PathAttrsMessage(
			BytesCodec2.readString(in),
			Value.readFrom(in)
		);
		// The id is applied after construction because the constructor takes only the type, path
		// and attributes.
		en.setId(id);

		return en;
	}

	public PathAttrsMessage(String path, Value attrs) {
		super(TYPE_PATH_ATTRS);
		
		Assert.notNull(path);
		Assert.notNull(attrs);
		
		this.path = path;
		this.attrs = attrs;
	}

	public String getPath() {
		return path;
	}

	public Value getAttrs() {
		return attrs;
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		BytesCodec2.writeString(path, out);
		attrs.writeTo(out);
	}

	/**
	 * A null visitor is rejected before the call; the method returns whatever message the visitor
	 * produces.
	 */
	public Message accept(MessageVisitor4 v) throws IOException {

		Assert.notNull(v);

		return v.visit(this);
	}

	// Object

	public String toString() {
		// Builds a fixed header, then the labelled path, then the labelled attributes through
		// Value.toString.
		StringBuffer sb = new StringBuffer();

		sb.append(strings[2]);
		sb.append(strings[1]).append(path);
		sb.append(strings[0]).append(attrs);

		return sb.toString();
	}

	private static String xorDecode(char[] s) {
		int len = s.length;
		final int XOR_MASK_LEN = 5;
		int[] xorMasks = new int[XOR_MASK_LEN];
		xorMasks[0] = 0x0000000d;
		xorMasks[1] = 0x00000053;
		xorMasks[2] = 0x00000001;
		xorMasks[3] = 0x00000076;
		xorMasks[4] = 0x00000015;
		for (int pos=0; len > pos; pos++) {
			s[pos] ^= xorMasks[pos % XOR_MASK_LEN];
		}
		return new String(s).intern();
	}

	private static final String[] strings = {
		xorDecode(toXorSeed("")),
		xorDecode(toXorSeed("")),
		xorDecode(toXorSeed(""))
	};
	
	private static char[] toXorSeed(String s) {
			char[] result = s.toCharArray();
			if (result.length == 1) {
				result[0] = (char) (result[0] ^ 0x15); 
			}
			return result;
	}	
}
