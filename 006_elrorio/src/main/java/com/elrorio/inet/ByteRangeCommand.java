/*
 * Immutable command that carries an offset, a length and two byte arrays, and that accept hands to
 * a ByteRangeCommandHandler. The String constructor turns both texts into bytes via
 * StringTools.encode with strings[1] and then delegates to the byte-array constructor, so every
 * check runs in one place. getParametersString renders the id, offset and length between fixed
 * fragments.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class ByteRangeCommand extends Command {

	public static final int OPTION_ONE = 1;
	public static final int OPTION_TWO = 2;
	public static final int OPTION_THREE = 3;
	public static final int OPTION_FOUR = 4;
	private final long offset;
	private final long length;
	private final byte[] firstData;
	private final byte[] secondData;

	public ByteRangeCommand(Session session, long offset, long length, byte[] firstData, byte[] secondData) {
		super(session);
		this.offset = offset;
		// Only length is range-checked and must be zero or more; offset may be negative.
		Assert.greaterOrEqual(length, (long) 0, strings[2]);
		this.length = length;
		Assert.notNull(firstData);
		// Both arrays are kept by reference and returned as is by the getters, so later writes by
		// either side show through.
		this.firstData = firstData;
		Assert.notNull(secondData);
		this.secondData = secondData;
	}

	public ByteRangeCommand(Session session, long offset, long length, String firstData, String secondData) {
		this(session, offset, length, StringTools.encode(firstData, strings[1]), StringTools.encode(secondData,
		    strings[1]));
	}

	public long getOffset() {
		return offset;
	}

	public long getLength() {
		return length;
	}

	public byte[] getFirstData() {
		return firstData;
	}

	public byte[] getSecondData() {
		return secondData;
	}

	public String getName() {
		return strings[0];
	}

	public String getParametersString() {
		// Example: id 7, offset 100 and length 20 give strings[5] + "7" + strings[4] + "100" +
		// strings[3] + "20".
		return strings[5] + id + strings[4] + offset + strings[3] + length;
	}

	protected void accept(EventHandler handler) {
		((ByteRangeCommandHandler) handler).handle(this);
	}

	private static final String[] strings = new String[6];
	static {
		strings[0] = decryptString(decodeChars(""));
		strings[1] = decryptString(decodeChars(""));
		strings[2] = decryptString(decodeChars(""));
		strings[3] = decryptString(decodeChars(""));
		strings[4] = decryptString(decodeChars(""));
		strings[5] = decryptString(decodeChars(""));
	}
	private static char[] decodeChars(String str){
		char[] value = str.toCharArray();
		if (value.length == 1) {
			// A one-char input gets an extra XOR with a fixed value before decryptString applies
			// its own pass.
			value[0] ^= 74;
		}
		return value;
	}
	// XOR-decodes an obfuscated string literal
	private static String decryptString(char[] value){
		char[] temp = value;
		for (int i = 0, length = value.length; i < length; i++) {
			char prefix = 'J';
			switch (i % 5) {
				case 0:
					prefix = '\\';
					break;
				case 1:
					prefix = '&';
					break;
				case 2:
					prefix = '\u001E';
					break;
				case 3:
					prefix = '%';
					break;
			}
			value[i] = (char) (temp[i] ^ prefix);
		}
		return new String(value).intern();
	}
}
