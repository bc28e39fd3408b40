package com.elrorio.util.codec;

import com.elrorio.util.IoUtils;
import com.elrorio.util.io.StreamCodec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Format for writing String arrays to the stream.  Arrays are encoded as an int followed by
 * separate {@link DataOutputStream#writeUTF UTF8 strings}.
 */
public class StringArrayFormat implements StreamCodec<String[]> {

	@Override
	public void write(String[] value, OutputStream out) throws IOException {
		DataOutputStream dout = new DataOutputStream(out);
		dout.writeInt(value.length);
		for (String v : value) {
			dout.writeUTF(v);
		}
		dout.flush();
	}

	@Override
	public String[] read(InputStream in) throws IOException {
		DataInputStream din = new DataInputStream(in);
		try {
			String[] array = new String[din.readInt()];
			for (int i = 0; i < array.length; i++) {
				array[i] = din.readUTF();
			}
			return array;
		} catch (Throwable e) {
			throw IoUtils.toIOException(e);
		}
	}
}
