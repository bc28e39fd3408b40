/*
 * A command that carries a required byte array, dispatched to a HexDataVisitor. Its parameter
 * string shows the data in hexadecimal after two labels from the strings table. One constructor
 * takes an explicit request id. The other draws the next id from the session before delegating.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class HexDataMessage extends AbstractCommand {

    private static final String[] strings;

    static {
        strings = new String[3];
        strings[0] = decodeString(toCharArrayXor(""));
        strings[1] = decodeString(toCharArrayXor(""));
        strings[2] = decodeString(toCharArrayXor(""));
    }
	
	/**
	 * The array is neither copied on construction nor in getData, so the caller and any reader
	 * share the same bytes.
	 */
	private final byte[] data;

	public HexDataMessage(Session session, long requestId, byte[] data) {
		super(session, requestId);
		// Rejects null up front, so getParametersString can pass data to HexFormat without a
		// check.
		Assert.notNull(data);
		this.data = data;
	}

	public HexDataMessage(Session session, byte[] data) {
		this(session, nextId(session), data);
	}

	public byte[] getData() {
		return data;
	}

	public String getName() {
		return strings[0];
	}

	/**
	 * The order is strings[2], the inherited separator, strings[1], then the hex form of the data.
	 */
	public String getParametersString() {
		return (new StringBuffer())
			.append(strings[2])
			.append(separator)
			.append(strings[1])
			.append(HexFormat.formatData(data))
			.toString();
	}

	/**
	 * The cast throws ClassCastException when the handler is not a HexDataVisitor.
	 */
	protected void accept(EventHandler evtHandler) {
		((HexDataVisitor)evtHandler).visit(this);
	}

	// STRING OBFUSCATION HELPER METHODS
    private static char[] toCharArrayXor(String value) {
        char[] chars = value.toCharArray();

        if (chars.length == 1)
            chars[0] ^= (char) 0x6f;

        return chars;
    }

    /**
     * XORs each character in place with keyAt of its index mod 5, then interns the string.
     */
    private static String decodeString(char[] chars) {
        int len;
        for (int i = 0; (len = chars.length) > i; i++)
            chars[i] = (char) (chars[i] ^ keyAt(i));

        return new String(chars).intern();
    }

    private static int keyAt(int i) {
        switch(i % 5) {
            case 0:
                return 0x24;
            case 1:
                return 0x49;
            case 2:
                return 0x03;
            case 3:
                return 0x7e;
            default:
                return 0x6f;
        }
    }
}
