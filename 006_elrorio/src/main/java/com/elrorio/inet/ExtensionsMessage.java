/*
 * A message of type 2 that carries a version number and a map from extension names to raw byte
 * arrays. readFrom reads the version and then name/data pairs for as long as the stream reports
 * available bytes. The constructor copies the given map. writeTo emits the type byte, the version
 * and each entry in map iteration order, and toString lists each entry's bytes as signed decimals.
 * Entries are held in a HashMap, so the order written may differ from the order read.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExtensionsMessage extends Message {
	public static final int messageType;

	static {
		messageType = 2;
	}

	private final int version;
	private final Map extensions;
	private static final String[] labels;

	static {
		labels = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
	}

	/**
	 * Parsing depends on in.available(): the stream must hold only this message's body, because
	 * any further bytes would be read as more extensions, and reading stops as soon as available()
	 * returns 0. When a name repeats, the data read last is kept.
	 */
	public static Message readFrom(InputStream in) throws IOException {
		int flg = Attributes.flags;
		int version = LongIO.readInt(in);
		Map extensionsMap = new HashMap();
		for (; in.available() > 0; ) {
			String extensionName = BytesCodec2.readString(in);
			byte[] extensionData = BytesCodec2.readBytes(in);
			extensionsMap.put(extensionName, extensionData);
			if (flg != 0) {
				break;
			}
		}
		;
		return new ExtensionsMessage(version, extensionsMap);
	}

	/**
	 * The entries go into a fresh HashMap after the null check, so later changes to the caller's
	 * map do not reach this message; the byte arrays are shared, not copied.
	 */
	public ExtensionsMessage(int version, Map extensions) {
		super(messageType);
		this.extensions = new HashMap();
		Assert.notNull(extensions);
		this.version = version;
		this.extensions.putAll(extensions);
	}

	public int getVersion() {
		return version;
	}

	/**
	 * The view is read-only, but the byte arrays inside it can still be changed by the caller.
	 */
	public Map getExtensions() {
		return Collections.unmodifiableMap(extensions);
	}

	/**
	 * This method writes typeCode itself instead of calling super.writeTo, then the version and
	 * the entries. Keys must be String and values byte[], or the casts below throw
	 * ClassCastException.
	 */
	public void writeTo(OutputStream out) throws IOException {
		int flg = Attributes.flags;
		Assert.notNull(out);
		UnsignedByte.writeByte(typeCode, out);
		LongIO.writeInt(version, out);
		Iterator iterator = extensions.entrySet().iterator();
		for (; iterator.hasNext(); ) {
			Object obj = iterator.next();
			Map.Entry entry = (Map.Entry) obj;
			String name = (String) entry.getKey();
			BytesCodec2.writeString(name, out);
			byte[] data = (byte[]) (byte[]) entry.getValue();
			BytesCodec2.writeBytes(data, out);
			if (flg != 0) {
				break;
			}
		}
	}

	/**
	 * Bytes print as signed decimals separated by spaces, so data {1, -2} appears as "1 -2".
	 */
	public String toString() {
		int flg = Attributes.flags;
		StringBuffer sb = new StringBuffer();
		sb.append(labels[1]);
		sb.append(labels[3]).append(version);
		Iterator iterator = extensions.entrySet().iterator();
		for (; iterator.hasNext(); ) {
			Object obj = iterator.next();
			Map.Entry entry = (Map.Entry) obj;
			sb.append(labels[2]).append(entry.getKey());
			sb.append(labels[0]);
			byte[] data = (byte[]) (byte[]) entry.getValue();
			int i = 0;
			for (; i < data.length; i++) {
				sb.append(data[i]);
				if (i < data.length - 1) {
					sb.append(' ');
				}
				if (flg != 0) {
					break;
				}
			}
			;
			if (flg != 0) {
				break;
			}
		}
		;
		return sb.toString();
	}

	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		int i = chars.length;
		if (i == 1) {
			i = 0;
			chars[i] = (char) (chars[i] ^ 0x25);
		}
		return chars;
	}

	/**
	 * Each char is XORed in place with a key chosen by index mod 5; the result is interned.
	 */
	private static String decodeString(char[] chars) {
		int i = chars.length;
		char[] dest = chars;
		int pos = 0;
		for (; i > pos; pos++) {
			switch (pos % 5) {
				case 0:
					dest[pos] = (char) (dest[pos] ^ 0x68);
					break;
				case 1:
					dest[pos] = (char) (dest[pos] ^ 0x68);
					break;
				case 2:
					dest[pos] = (char) (dest[pos] ^ 0x76);
					break;
				case 3:
					dest[pos] = (char) (dest[pos] ^ 0x72);
					break;
				default:
					dest[pos] = (char) (dest[pos] ^ 0x25);
			}
		}

		return new String(dest).intern();
	}
}
