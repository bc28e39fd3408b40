package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReadRequest extends Message {

	public static final int TYPE = 5;

	private final byte[] handle;

	private final long offset;

	private final int length;

	private static final String[] encodedStrings = {
			decodeString(prepareKey("")),
			decodeString(prepareKey("")),
			decodeString(prepareKey("")),
			decodeString(prepareKey(""))
	};

	public static Message readFrom(InputStream in) throws IOException {
		long id = UnsignedInt.readUIntStrict(in);
		byte[] handle = BytesCodec2.readString(in);
		long offset = Uint64.readLongValue(in);
		int length = UnsignedInt.readInt(in);
		return new ReadRequest(id, handle, offset, length);
	}

	public ReadRequest(long id, byte[] handle, long offset, int length) {
		this(handle, offset, length);
		setRequestId(id);
	}

	public ReadRequest(byte[] handle, long offset, int length) {
		super(TYPE);
		Assert.notNull(handle);
		this.handle = handle;
		this.offset = offset;
		this.length = length;

	}

	public byte[] getHandle() {
		return handle;
	}

	public long getOffset() {
		return offset;
	}

	public int getLen() {
		return length;
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		BytesCodec2.writeString(handle, out);
		Uint64.writeUint64(offset, out);
		UnsignedInt.writeUInt(length, out);
	}

	public Message accept(Visitor visitor) throws IOException {
		Assert.notNull(visitor);
		return visitor.visit(this);
	}

	public String toString() {
		int i = Attributes.flag;
		StringBuffer buffer = new StringBuffer();
		buffer.append(encodedStrings[3]);
		buffer.append(encodedStrings[1]);
		int j = 0;
		while(j < handle.length) {
			buffer.append(handle[j]);
			if(j < handle.length - 1) {
				buffer.append(' ');
			}
			j++;

			if(i != 0) {
				break;
			}
		}
		buffer.append(encodedStrings[0]).append(offset);
		buffer.append(encodedStrings[2]).append(length);
		return buffer.toString();
	}

	
	private static char[] prepareKey(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= '<';
		}
		return chars;
	}

	private static String decodeString(char[] s) {
		int len = s.length;
		for(int i = 0; len > i; i++) {
			s[i] ^= switch(i % 5) {
				case 0  -> 'V';
				case 1  -> 'Q';
				case 2  -> '5';
				case 3  -> '6';
				case 4  -> '<';
				default -> '\u0000';
			};
		}
		return new String(s).intern();
	}
}
