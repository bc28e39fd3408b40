/*
 * BinaryEvent that also holds a second byte array, the payload, which appears in hex at the end of
 * the parameters string.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Binary event with an additional byte array, shown in hex in its parameters string.
 */
public final class HexDataEvent extends BinaryEvent {

	private final byte[] data;
	private static final String string = decrypt(toChars(""));

	public HexDataEvent(Session source, long id, byte[] data, boolean virtual, byte[] payload) {
		// The data argument goes to the superclass, while getData returns the separate payload
		// array.
		super(source, id, data, virtual);
		Assert.notNull(payload);
		this.data = payload;
	}

	public byte[] getData() {
		return data;
	}

	public String getParametersString() {
		// Only the first limitLength(data.length) bytes are written in hex.
		return super.getParametersString() + string + new HexFormat().format(data, 0, limitLength(data.length));
	}

	/**
	 * The handler must be a HexDataEventHandler; any other kind fails with a ClassCastException.
	 */
	protected void accept(EventHandler handler) {
		((HexDataEventHandler)handler).handle(this);
	}

	// Decrypt support
	private static char[] toChars(String input) {
		char[] chars = input.toCharArray();
		if(chars.length == 1) chars[0] ^= 69;
		return chars;
	}

	private static String decrypt(char[] chars) {
		for(int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= new int[] {0x3E, 0x1B, 0x24, 0xA, 0x45}[i % 5];
		return new String(chars).intern();
	}


}
