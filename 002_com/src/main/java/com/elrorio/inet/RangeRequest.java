/*
 * A command describing a byte range: an offset, a length, a minimum, a maximum and a byte array,
 * dispatched to RangeRequestHandler. The constructor requires the minimum to be at least 0, the
 * maximum to be at least 1 and the array to be non-null; offset and length are stored unchecked.
 * getParametersString prints every field and a hex dump of the array prefix whose length
 * limitLength allows.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class RangeRequest extends Command {

	private final long offset;
	private final long length;
	private final long minimum;
	private final long maximum;
	private final byte[] bytes;

	public RangeRequest(Session session, long offset, long length, long minimum, long maximum, byte[] bytes) {
		super(session);
		this.offset = offset;
		this.length = length;
		// A minimum of 0 passes but a maximum of 0 fails, since one check is greaterOrEqual and
		// the other is greater. Both use the message strings[1].
		Assert.greaterOrEqual(minimum, 0L, strings[1]);
		this.minimum = minimum;
		Assert.greater(maximum, 0L, strings[1]);
		this.maximum = maximum;
		Assert.notNull(bytes);
		// The array is kept as given, without a copy.
		this.bytes = bytes;
	}

	public long getOffset() {
		return offset;
	}

	public long getLength() {
		return length;
	}

	public long getMinimum() {
		return minimum;
	}

	public long getMaximum() {
		return maximum;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public String getName() {
		return strings[0];
	}

	public String getParametersString() {
		// The id is printed first, then the offset, length, minimum and maximum, each with its own
		// label from strings.
		return strings[6] + id + strings[7] + offset + strings[5] + length + strings[3]
			+ minimum + strings[2] + maximum + strings[4]
			+ new HexFormat().format(bytes, 0, limitLength(bytes.length));
	}

	/**
	 * The handler is cast unchecked to RangeRequestHandler.
	 */
	protected void accept(EventHandler handler) {
		((RangeRequestHandler)handler).onRangeRequest(this);
	}

/*....Obfuscated constants.........................................................................*/

	private static final String[] strings = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	private static char[] toCharArray(String s) {
		return toCharArray(s.toCharArray());
	}

	private static char[] toCharArray(char chars[]) {
		 // Single-character inputs get an extra XOR with 83.
		 if (chars.length == 1) chars[0] ^= 83; return chars;
	}

	/**
	 * The keys cycle by index mod 5 through 74, 22, 12, 44 and 83.
	 */
	private static String decode(char chars[]) {
		int u = 0;
		int l = chars.length;
		while (l > u) {
			int u3 = u % 5;
			char c = chars[u];
			char new_c;
			switch (u3) {
			case 0:
				new_c = (char)(c ^ 74);
				break;
			case 1:
				new_c = (char)(c ^ 22);
				break;
			case 2:
				new_c = (char)(c ^ 12);
				break;
			case 3:
				new_c = (char)(c ^ 44);
				break;
			default:
				new_c = (char)(c ^ 83);
				break;
			}
			chars[u] = new_c;
			u++;
		}
		return new String(chars).intern();
	}

	private static String decode(String s) {
		return decode(toCharArray(s));
	}

}
