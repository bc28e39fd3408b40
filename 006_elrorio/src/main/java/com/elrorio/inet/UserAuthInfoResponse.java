/*
 * A message of type 61 holding an array of response strings. readFrom parses a count followed by
 * that many length-prefixed byte strings. writeTo emits the base message fields, then the count,
 * then each response encoded with the same charset name, encodedStrings[2]. The array is copied
 * both on the way in and on the way out.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Used by a client to respond to a keyboard-interactive authentication challenge.
 */
public class UserAuthInfoResponse extends AbstractMessage
{
	public final static int messageType = 61;

	private final String[] responses;

	private static final String[] encodedStrings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

	public static UserAuthInfoResponse readFrom(InputStream in) throws IOException
	{
		Assert.notNull(in);
		int size = UnsignedInt.readInt(in);
		// A negative count is refused before the loop, while a count of zero yields an empty
		// response array.
		if (size < 0)
		{
			throw new IOException("Invalid number of responses: " + size);
		}
		List<String> answers = new ArrayList<String>();
		for (int i = 0; i < size; i++)
		{
			byte[] raw = BytesCodec2.readBytes(in);
			answers.add(new String(raw, encodedStrings[2]));
		}
		return new UserAuthInfoResponse(answers.toArray(new String[answers.size()]));
	}

	public UserAuthInfoResponse(String[] answers)
	{
		super(messageType);
		Assert.notNull(answers);
		// Cloning copies the array but not its strings; since strings are immutable, that is
		// enough to stop callers from replacing entries later.
		this.responses = (String[]) answers.clone();
	}

	public String[] getResponses()
	{
		return (String[]) responses.clone();
	}

	public void writeTo(OutputStream out) throws IOException
	{
		Assert.notNull(out);
		super.writeTo(out);
		UnsignedInt.writeInt(responses.length, out);
		for (int i = 0; i < responses.length; i++)
		{
			BytesCodec2.writeBytes(responses[i].getBytes(encodedStrings[2]), out);
		}
	}

	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append(encodedStrings[0]);
		// The separator is placed only between entries: three responses give prefix, a, sep, b,
		// sep, c, and an empty array leaves only the prefix.
		for (int i = 0; i < responses.length; i++)
		{
			result.append(responses[i]);
			if (i < responses.length - 1)
			{
				result.append(encodedStrings[1]);
			}
		}
		return result.toString();
	}

	// Reverses the XOR masking of the string constants.
    private static char[] toXorChars(final String input) {
		final char[] raw = input.toCharArray();
		if (raw.length == 1) {
			raw[0] ^= 43;
		}
		return raw;
	}

	private static String xorDecode(final char[] input) {
		final char[] out = input;
		for (int i = 0, len = out.length; i < len; i++) {
			out[i] ^= switch (i % 5) {
				case 0 -> 41;
				case 1 -> 18;
				case 2 -> 119;
				case 3 -> 28;
				default -> 43;
			};
		}
		return new String(out).intern();
	}
}
