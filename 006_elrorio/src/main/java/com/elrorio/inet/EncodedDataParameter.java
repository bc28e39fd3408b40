/*
 * Command holding a data byte array and required FileAttributes2 metadata under an id. The String
 * constructor encodes the text with the charset named by strings[3] and gets the id from
 * nextId(session). getText decodes with that same charset. getParametersString puts the id, the
 * decoded text and the metadata between fixed constants.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class EncodedDataParameter extends AbstractCommand
{
	/**
	 * strings[3] is the charset name, and strings[4] is the command name.
	 */
	private final static String[] strings = { $(""), $(""), $(""), $(""), $(""), };

	private final byte[] data;
	private final FileAttributes2 metadata;


	public EncodedDataParameter(final Session session, final long id, final byte[] data, final FileAttributes2 metadata)
	{
		super(session, id);

		Assert.notNull(data);
		this.data = data;

		Assert.notNull(metadata);
		this.metadata = metadata;
	}


	public EncodedDataParameter(final Session session, final String text, final FileAttributes2 metadata)
	{
		// Encoding uses the same charset as getText, so getText returns the original text.
		this(session, nextId(session), StringTools.encode(text, strings[3]), metadata);
	}


	public byte[] getData()
	{
		return this.data;
	}


	public String getText()
	{
		return StringTools.decode(this.data, strings[3]);
	}


	public FileAttributes2 getMetadata()
	{
		return this.metadata;
	}

	@Override
	public String getName()
	{
		return strings[4];
	}

	@Override
	public String getParametersString()
	{
		// Decodes data again on every call, and metadata appears through its toString.
		String str = strings[0] + id + strings[2] + getText() + strings[1] + this.metadata + "";
		return str;
	}

	@Override
	protected void accept(final EventHandler eventHandler)
	{
		((EncodedDataParameterHandler) eventHandler).handle(this);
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
			// Single-character input is XORed with 0x7C before the positional pass.
			chars[0] = (char)(chars[0] ^ 0x7C); // 7c = |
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
			// Key by index modulo 5, for example index 3 uses 44.
			chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 18 : i % 5 == 1 ? 68 : i % 5 == 2 ? 53 : i % 5 == 3 ? 44 : 124));
			i++;
			k = chars.length;
		}

		return new String(chars).intern();
	}
}
