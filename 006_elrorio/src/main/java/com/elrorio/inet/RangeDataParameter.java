package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Command describing a byte range: start and end are stored unchecked, offset must be zero or
 * more, and length must be positive. getParametersString lists the id, start, end, offset and
 * length and then a hex dump of bytes cut to limitLength(bytes.length).
 */
public final class RangeDataParameter extends Command
{
	private final static String[] strings = { $(""), $(""), $(""), $(""),
		$(""), $(""), $(""), $(""), };

	private final long start;
	private final long end;
	private final long offset;
	private final long length;
	private final byte[] bytes;


	public RangeDataParameter(final Session session, final long start, final long end, final long offset, final long length,
			final byte[] bytes)
	{
		super(session);

		this.start = start;
		this.end = end;

		// Offset 0 is accepted but length 0 is rejected, and both checks use strings[7] as the
		// message.
		Assert.greaterOrEqual(offset, 0L, strings[7]);
		this.offset = offset;

		Assert.greater(length, 0L, strings[7]);
		this.length = length;

		Assert.notNull(bytes);
		this.bytes = bytes;
	}


	public long getStart()
	{
		return this.start;
	}


	public long getEnd()
	{
		return this.end;
	}


	public long getOffset()
	{
		return this.offset;
	}


	public long getLength()
	{
		return this.length;
	}


	public byte[] getBytes()
	{
		return this.bytes;
	}

	@Override
	public String getName()
	{
		return strings[6];
	}

	@Override
	public String getParametersString()
	{
		// Only the first limitLength(bytes.length) bytes are hex-formatted, so a large payload
		// does not have to appear in full.
		String str = strings[0] + id + strings[1] + this.start + strings[5] + this.end + strings[3] + this.offset +
			strings[4] + this.length + strings[2] + new HexFormat().format(
				this.bytes, 0, limitLength(this.bytes.length));

		return str;
	}

	@Override
	protected void accept(final EventHandler eventHandler)
	{
		((RangeDataParameterHandler) eventHandler).handle(this);
	}

	// decodes an obfuscated string constant
	private static String $(String str)
	{
		return xorToString(toXorChars(str));
	}

	private static char[] toXorChars(String str)
	{
		char[] chars = str.toCharArray();
		if (chars.length == 1)
		{
			// Single-character input is XORed with 0x54 first.
			chars[0] = (char)(chars[0] ^ 0x54); // 54 = T
		}

		return chars;
	}

	private static String xorToString(char[] key)
	{
		char[] chars = key;
		int i = 0;
		int k = chars.length;

		while (k > i)
		{
			// Key by index modulo 5, for example index 9 gives 4 and so 84.
			chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 114 : i % 5 == 1 ? 6 : i % 5 == 2 ? 36 : i % 5 == 3 ? 75 : 84));
			i++;
			k = chars.length;
		}

		return new String(chars).intern();
	}
}
