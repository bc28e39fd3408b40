package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Event carrying a byte array together with an offset and a length.
 */
public class RangedDataEvent extends NumberedEvent {

	private final byte[] data;
	private final long offset;
	private final int length;
	private static final String[] strings = {decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars(""))};

	/**
	 * Constructs for a RangedDataEvent.
	 * 
	 * @param id the identifier of the event
	 * @param data the data
	 * @param offset the offset
	 * @param length the length
	 */
	public RangedDataEvent(Session source, long id, byte[] data, long offset, int length) {
		super(source, id);
		Assert.notNull(data);
		this.data = data;
		Assert.greaterOrEqual(offset, 0L, strings[1]);
		this.offset = offset;
		Assert.greaterOrEqual(length, 0L, strings[2]);
		this.length = length;
	}
	
	/**
	 * Constructs with the next number obtained for the session.
	 */
	public RangedDataEvent(Session source, byte[] data, long offset, int length) {
		this(source, nextNumber(source), data, offset, length);
	}

	/**
	 * Gets the Data enclosed in this event.
	 */	
	public byte[] getData() {
		return data;
	}
	
	/**
	 * Gets the offset.
	 */
	public long getOffset() {
		return offset;
	}

	/**
	 * Gets the length.
	 */
	public int getLength() {
		return length;
	}
	
	/**
	 * Gets the name of this event.
	 */
	public String getName() {
		return strings[0];
	}

	public String getParametersString() {
		return strings[3] + number + strings[6] + HexFormat.formatData(data) +strings[4] + offset + strings[5] + length; 
	}

	protected void accept(EventHandler handler) {
		((RangedDataEventHandler)handler).handle(this);
	}

	// Decrypt support
	private static char[] toChars(String input) {
		char[] chars = input.toCharArray();
		if(chars.length == 1) chars[0] ^= 5;
		return chars;
	}

	private static String decrypt(char[] chars) {
		for(int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= new int[] {0x2C, 0x9, 0x35, 0x60, 0x5}[i % 5];
		return new String(chars).intern();
	}


}
