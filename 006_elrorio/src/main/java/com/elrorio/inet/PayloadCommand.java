/*
 * Three-field message that always passes TAG_BYTES to its superclass and adds a payload, a
 * signature and an optional checksum. The String constructor turns the first, second and payload
 * texts into bytes with StringTools.encode and strings[3]. getPayloadString decodes with that same
 * argument, so the payload text round-trips. getParametersString appends the payload text and the
 * hex forms of the signature and, if present, the checksum to the superclass's rendering.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

public final class PayloadCommand extends ThreeFieldMessage {

	private final byte[] payload;
	private final byte[] signature;
	private final byte[] checksum;

	public PayloadCommand(Session session, byte[] first, byte[] second, byte[] payload, byte[] signature, byte[] checksum) {
		super(session, first, second, TAG_BYTES);
		Assert.notNull(payload);
		this.payload = payload;
		Assert.notNull(signature);
		this.signature = signature;
		// Only checksum is left unchecked and may be null; getParametersString then leaves out its
		// fragment.
		this.checksum = checksum;
	}

	public PayloadCommand(Session session, String first, String second, String payload, byte[] signature, byte[] checksum) {
		// signature and checksum pass through unchanged; only the three text fields are encoded.
		this(session, StringTools.encode(first, strings[3]), StringTools.encode(second, strings[3]), StringTools.encode(
		    payload, strings[3]), signature, checksum);
	}

	public byte[] getPayload() {
		return payload;
	}

	public String getPayloadString() {
		return StringTools.decode(payload, strings[3]);
	}

	public byte[] getSignature() {
		return signature;
	}

	public byte[] getChecksum() {
		return checksum;
	}

	public String getParametersString() {
		return super.getParametersString() + strings[1] + getPayloadString() + strings[0] + HexFormat.formatData(signature)
		    + (checksum != null ? strings[2] + HexFormat.formatData(checksum) : "");
	}

	/**
	 * This initializer runs before the static block, because static initializers run in textual
	 * order, so TAG_TEXT is already set when TAG_BYTES is built.
	 */
	public static final String TAG_TEXT = decryptString(decodeChars(""));
	public static final byte[] TAG_BYTES;

	private static final String[] strings = new String[4];
	static {
		strings[0] = decryptString(decodeChars(""));
		strings[1] = decryptString(decodeChars(""));
		strings[2] = decryptString(decodeChars(""));
		strings[3] = decryptString(decodeChars(""));
		// This must follow the strings[3] assignment, which supplies the argument used to encode
		// the tag.
		TAG_BYTES = StringTools.encode(TAG_TEXT, strings[3]);
	}
	private static char[] decodeChars(String str){
		char[] value = str.toCharArray();
		if (value.length == 1) {
			value[0] ^= 68;
		}
		return value;
	}
	// XOR-decodes an obfuscated string literal
	private static String decryptString(char[] value){
		char[] temp = value;
		for (int i = 0, length = value.length; i < length; i++) {
			char prefix = 'D';
			switch (i % 5) {
				case 0:
					prefix = '8';
					break;
				case 1:
					prefix = 'q';
					break;
				case 2:
					prefix = '\b';
					break;
				case 3:
					prefix = '2';
					break;
			}
			value[i] = (char) (temp[i] ^ prefix);
		}
		return new String(value).intern();
	}
}
