/*
 * Message with type id 50 that carries a user, a service and a method, plus an unstructured tail
 * of method-specific bytes. The user is encoded with the STRINGS[4] charset, and service and
 * method with STRINGS[5]. writeTo emits the three strings through BytesCodec2 and then the raw
 * tail with no length of its own, so readFrom takes every remaining available byte as the tail and
 * the tail must end the message.
 */
package com.elrorio.inet;


import com.elrorio.util.IOTools;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class UserAuthRequest extends AbstractMessage {

	public static final int TYPE_ID = 50;
	private final String user;
	private final String service;
	private final String method;
	private final byte[] specificData;

	public static UserAuthRequest readFrom(InputStream input) throws IOException {
		Assert.notNull(input);

		// The user uses a different charset from service and method, and writeTo encodes with the
		// same pairing.
		String user = new String(BytesCodec2.readStringBytes(input), STRINGS[4]);
		String service = new String(BytesCodec2.readStringBytes(input), STRINGS[5]);
		String method = new String(BytesCodec2.readStringBytes(input), STRINGS[5]);

		// The tail size comes from input.available(); on an empty remainder the tail is a
		// zero-length array.
		byte[] specificData = new byte[input.available()];
		IOTools.read(specificData, input);

		return new UserAuthRequest(user, service, method, specificData);
	}

	public UserAuthRequest(String user, String service, String method, byte[] specificData) {
		super(TYPE_ID);

		Assert.notNull(user);
		Assert.notNull(service);
		Assert.notNull(method);
		// The data array is stored as given and getSpecificData returns that same array, so
		// changes by the caller show through.
		Assert.notNull(specificData);

		this.user = user;
		this.service = service;
		this.method = method;
		this.specificData = specificData;
	}

	public String getUser() {
		return user;
	}

	public String getService() {
		return service;
	}

	public String getMethod() {
		return method;
	}

	public byte[] getSpecificData() {
		return specificData;
	}

	public void writeTo(OutputStream output) throws IOException {
		super.writeTo(output);

		BytesCodec2.writeStringBytes(user.getBytes(STRINGS[4]), output);
		BytesCodec2.writeStringBytes(service.getBytes(STRINGS[5]), output);
		BytesCodec2.writeStringBytes(method.getBytes(STRINGS[5]), output);

		// Written raw with no length prefix; readers find where it ends only because it is the
		// last field.
		output.write(specificData);
	}

	/**
	 * The specific data is left out of the text form; only the three strings are shown.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(STRINGS[1]);
		result.append(STRINGS[0]).append(user);
		result.append(STRINGS[3]).append(service);
		result.append(STRINGS[2]).append(method);
		return result.toString();
	}

	private static final String[] STRINGS = new String[]{decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars(""))
	};

	// decodes an obfuscated string constant
	private static final char[] toXorChars(String string) {
		char[] array = string.toCharArray();
		if (array.length == 1) {
			array[0] = (char) (array[0] ^ 'X');
		}
		return array;
	}

	/**
	 * Applies five XOR keys in turn by index modulo 5 and interns the string.
	 */
	private static final String decode(char[] array) {
		for (int len = array.length, i = 0; len > i; ++i) {
			char c = array[i];
			switch (i % 5) {
				case 0:
					array[i] = (char) (c ^ 63);
					break;
				case 1:
					array[i] = (char) (c ^ 25);
					break;
				case 2:
					array[i] = (char) (c ^ 4);
					break;
				case 3:
					array[i] = (char) (c ^ 127);
					break;
				default:
					array[i] = (char) (c ^ 'X');
					break;
			}
		}
		return new String(array).intern();
	}

}
