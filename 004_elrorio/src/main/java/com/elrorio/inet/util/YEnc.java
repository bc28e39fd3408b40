/*
 * Converts between raw bytes and yEnc-style text as a Codec. encode writes a header line, the
 * encoded body wrapped at maxLineLength characters, and a trailer with the byte count and a CRC32
 * of the input. decode splits the text into lines and parses header, part and trailer lines
 * through YEncUtil and the YEncHeader, YEncPart and YEncTrailer parsers. It decodes the body lines
 * between them and checks any CRCs the trailer supplies. The parsed header, part and trailer stay
 * in fields after decode, and the getters read them, so the getters need a prior decode that saw
 * the matching line.
 */
package com.elrorio.inet.util;

import java.util.Vector;
import java.util.zip.CRC32;

public class YEnc  implements Codec 
{

	/**
	 * Header, trailer and part from the latest decode call; each is cleared when decode starts and
	 * stays null if its line is absent.
	 */
	private YEncHeader header;
	private YEncTrailer trailer;
	private YEncPart part;
	/**
	 * Line width used only by encode; decode ignores it.
	 */
	private int maxLineLength = 128;

	public YEnc()
	{

	}

	public YEnc(int maxLineLength)
	{
		this.maxLineLength = maxLineLength;
	}

	/**
	 * Lines before the header are skipped, and lines after it and before any trailer are decoded
	 * byte by byte into retVal while two CRC32s take the same bytes. Throws when an escape ends a
	 * line, when output outgrows the buffer, when a trailer CRC disagrees, or when no header was
	 * found.
	 */
	public byte[] decode(char[] data) throws Exception
	{
		byte[] retVal = new byte[data.length];
		byte[] tmpArray = new byte[0];
		int index = 0;
		int j = 0;
		long sizeDec = 0;


		CRC32 crc = new CRC32();
		CRC32 pCrc = new CRC32();

		// Splitting first lets each control line be recognised as a whole before any body
		// decoding.
		Vector lines = splitLines(data);

		header = null;

		trailer = null;

		part = null;

		for (index = 0; index < lines.size(); index++)
		{
			char line[] = (char[]) lines.get(index);
			boolean hasHeader = YEncUtil.isHeader(line);

			if (hasHeader)
			{
				header = new YEncHeader();
				header.parseHeader(line);
				// The buffer is sized from the declared size, capped at the input length: a header
				// claiming 5000 bytes over 3000 input chars gets 3000 bytes, since each decoded
				// byte uses at least one input char.
				retVal = new byte[allocationSize(header.getSize(), data.length)];
				continue;
			}

			hasHeader = YEncUtil.isTrailer(line);

			if (hasHeader)
			{
				trailer = new YEncTrailer();
				trailer.parseTrailer(line);
				continue;
			}

			hasHeader = YEncUtil.isPart(line);
			if (hasHeader)
			{
				part = new YEncPart();
				part.parsePart(line);
				// A part line sizes the buffer from its inclusive range, e.g. begin 1 and end 100
				// gives 100 bytes.
				retVal = new byte[allocationSize(part.getEnd() - part.getBegin() + 1, data.length)];
				continue;
			}

			// Body text before any header line is ignored.
			if(header == null) continue;

			// Once a trailer has been seen, later lines are not decoded.
			if(trailer == null)
			{

				for(int k =0; k < line.length; k++)
				{
					int current = 0;
					// '=' escapes the following character
					if (line[k] == '=')
					{
						// An '=' as the last char of a line has nothing to escape, so it raises
						// the strings[10] exception.
						if(k <  line.length - 1)
						{
							k++;
							// The escaped char is shifted down by 64 in place and then goes
							// through the same YDecode step as plain chars; a char of value 125
							// becomes 61.
							line[k] = (char)((line[k] - 64) % 255);
						}
						else
						{
							throw new Exception(strings[10]);
						}
					}
					current = (int) YEncUtil.YDecode(line[k]);
					
					// Input that decodes to more bytes than the buffer holds fails here instead of
					// overflowing the array.
					if (j >= retVal.length)
					{
						throw new Exception(strings[10]);
					}
					retVal[j++] = (byte) current;
					// Both checksums see identical bytes; crc is compared with the trailer's CRC
					// and pCrc with its PCRC.
					crc.update(current);
					pCrc.update(current);
				
					sizeDec++;
				}
			}
		}

		if(trailer != null)
		{
			// A trailer value of -1 means no CRC was given, so the check is skipped.
			if(trailer.getCRC() != -1l)
			{				
				if(trailer.getCRC() != crc.getValue())
				{
					throw new Exception(strings[8]);
				}
			}
			if(trailer.getPCRC() != -1l)
			{				
				if(trailer.getPCRC() != pCrc.getValue())
				{
					throw new Exception(strings[7]);
				}
			}
		}

		// Checked after the CRC tests, so a CRC mismatch is reported first even when no header was
		// present.
		if(header == null)
		{
			throw new Exception(strings[9]);
		}

		if(trailer == null)
		{

		}

		return retVal;
	}

	/**
	 * Uses the default file name held in strings[0].
	 */
	public char[] encode(byte[] data)
	{
		return encode(data, strings[0]);
	}

	/**
	 * Returns header, body and trailer as one char array, with lines separated by strings[2]; a
	 * null or empty fileName falls back to strings[0].
	 */
	public char[] encode(byte[] data, String fileName)
	{
		CRC32 crc = new CRC32();
		CRC32 pcrc = new CRC32();
		int tempLineLength = 0;
		StringBuffer retVal = new StringBuffer();

		if(fileName == null || fileName.length() == 0)
		{
			fileName = strings[0];
		}

		// The header carries the line width, the byte count and the file name, and ends with the
		// line separator.
		retVal.append(strings[4] + maxLineLength + strings[1] + data.length + strings[6] + fileName + strings[2]);

		for(int i = 0; i < data.length; i++)
		{
			// The CRC covers the raw input bytes, not the encoded chars.
			crc.update(data[i]);

			char current = YEncUtil.YEncode((char)data[i]);

			// Whether to escape depends on the column, so tempLineLength is passed in; an escaped
			// char takes two columns and is counted twice.
			if(YEncUtil.YShouldEscape(current, tempLineLength, maxLineLength))
			{
				retVal.append("");
				retVal.append(YEncUtil.YEscape(current));
				tempLineLength++;
			}
			else
			{
				retVal.append(current);
			}

			tempLineLength++;
			// The break test runs after each byte: with width 128 and 127 chars on the line, an
			// escaped char brings it to 129 and ends the line, so a line can run one past the
			// width.
			if(tempLineLength >= maxLineLength)
			{
				retVal.append(strings[2]);
				tempLineLength = 0;
			}

		}

		retVal.append(strings[2]);

		// The trailer repeats the byte count and gives the CRC as lowercase hex without leading
		// zeros.
		retVal.append(strings[5] + data.length + strings[3] + Long.toHexString(crc.getValue()));

		char retValData[] = new char[retVal.length()];
		retVal.getChars(0, retVal.length(), retValData, 0);

		return retValData;
	}

	/**
	 * Negative sizes and sizes beyond int range raise the strings[10] exception; the result never
	 * exceeds available.
	 */
	private static int allocationSize(long size, int available) throws Exception
	{
		if (size < 0 || size > Integer.MAX_VALUE)
		{
			throw new Exception(strings[10]);
		}
		return (int) Math.min(size, (long) available);
	}

	/**
	 * Splits on line feeds and drops every carriage return, so CRLF and LF input give the same
	 * lines; consecutive line feeds yield zero-length lines.
	 */
	private Vector splitLines(char[] data) 
	{
		int current = 0;
		Vector lines = new Vector();
		char[] line = new char[1024];
		int cursor = 0;


		while (current < data.length)
		{
			if (data[current] == '\r')
			{
				// carriage returns are skipped
			}
			else if (data[current] == '\n')
			{

				char temp[] = new char[cursor];
				System.arraycopy(line, 0, temp, 0, cursor);
				lines.add(temp);
				cursor = 0;
			} 
			else if (cursor < 1024)
			{

				line[cursor++] = data[current];
			} 
			else
			{

				// A line longer than 1024 chars is cut into 1024-char pieces; the full buffer
				// itself is stored and a fresh one started, so stored pieces never share an array.
				lines.add(line);
				line = new char[1024];
				cursor = 0;
				line[cursor++] = data[current];
			}
			current++;
		}
		// Keeps trailing text that has no closing line feed.
		if (cursor > 0)
		{
			char temp[] = new char[cursor];
			System.arraycopy(line, 0, temp, 0, cursor);
			lines.add(temp);
		}
		return lines;
	}

	public int getMaxLineLength()
	{
		return maxLineLength;
	}

	public void setMaxLineLength(int maxLineLength)
	{
		this.maxLineLength = maxLineLength;
	}

	/**
	 * Reads the last part line; throws NullPointerException if decode has not run or saw no part
	 * line.
	 */
	public long getBegin()
	{
		return part.getBegin();
	}

	public long getEnd()
	{
		return part.getEnd();
	}

	/**
	 * Reads the parsed header, unlike getMaxLineLength which returns the encoder setting; needs a
	 * header from decode.
	 */
	public long getLineLength()
	{
		return header.getLines();
	}

	public String getFileName()
	{
		return header.getFileName();
	}

	public long getSize()
	{
		return header.getSize();
	}

	/**
	 * Text pieces used by encode for the header, separator and trailer, and by decode for
	 * exception messages, filled once by the static block.
	 */
	private static final String[] strings;
	
	/**
	 * Each of the eleven entries is built from a literal whose chars are XORed with one of five
	 * keys chosen by index mod 5, then interned.
	 */
	static
	{
		char[] chars;
		char[] oc;
		char c;
		String[] strArray = new String[11];
		

		chars = "".toCharArray();
		for (int i = 0, len = chars.length; i < len; i++)
		{
			oc = chars;
			c = oc[i];
			switch (i % 5)
			{
			case 0:
				oc[i] = (char) (c ^ 91);
				break;
			case 1:
				oc[i] = (char) (c ^ 112);
				break;
			case 2:
				oc[i] = (char) (c ^ 120);
				break;
			case 3:
				oc[i] = (char) (c ^ 26);
				break;
			default:
				oc[i] = (char) (c ^ 37);
			}
		}
		strArray[0] = new String(chars).intern();
		

		chars = "".toCharArray();
		for (int i = 0, len = chars.length; i < len; i++)
		{
			oc = chars;
			c = oc[i];
			switch (i % 5)
			{
			case 0:
				oc[i] = (char) (c ^ 91);
				break;
			case 1:
				oc[i] = (char) (c ^ 112);
				break;
			case 2:
				oc[i] = (char) (c ^ 120);
				break;
			case 3:
				oc[i] = (char) (c ^ 26);
				break;
			default:
				oc[i] = (char) (c ^ 37);
			}
		}
		strArray[1] = new String(chars).intern();
		

		chars = "".toCharArray();
		for (int i = 0, len = chars.length; i < len; i++)
		{
			oc = chars;
			c = oc[i];
			switch (i % 5)
			{
			case 0:
				oc[i] = (char) (c ^ 91);
				break;
			case 1:
				oc[i] = (char) (c ^ 112);
				break;
			case 2:
				oc[i] = (char) (c ^ 120);
				break;
			case 3:
				oc[i] = (char) (c ^ 26);
				break;
			default:
				oc[i] = (char) (c ^ 37);
			}
		}
		strArray[2] = new String(chars).intern();
		

		chars = "".toCharArray();
		for (int i = 0, len = chars.length; i < len; i++)
		{
			oc = chars;
			c = oc[i];
			switch (i % 5)
			{
			case 0:
				oc[i] = (char) (c ^ 91);
				break;
			case 1:
				oc[i] = (char) (c ^ 112);
				break;
			case 2:
				oc[i] = (char) (c ^ 120);
				break;
			case 3:
				oc[i] = (char) (c ^ 26);
				break;
			default:
				oc[i] = (char) (c ^ 37);
			}
		}
		strArray[3] = new String(chars).intern();
		

		chars = "".toCharArray();
		for (int i = 0, len = chars.length; i < len; i++)
		{
			oc = chars;
			c = oc[i];
			switch (i % 5)
			{
			case 0:
				oc[i] = (char) (c ^ 91);
				break;
			case 1:
				oc[i] = (char) (c ^ 112);
				break;
			case 2:
				oc[i] = (char) (c ^ 120);
				break;
			case 3:
				oc[i] = (char) (c ^ 26);
				break;
			default:
				oc[i] = (char) (c ^ 37);
			}
		}
		strArray[4] = new String(chars).intern();
		

		chars = "".toCharArray();
		for (int i = 0, len = chars.length; i < len; i++)
		{
			oc = chars;
			c = oc[i];
			switch (i % 5)
			{
			case 0:
				oc[i] = (char) (c ^ 91);
				break;
			case 1:
				oc[i] = (char) (c ^ 112);
				break;
			case 2:
				oc[i] = (char) (c ^ 120);
				break;
			case 3:
				oc[i] = (char) (c ^ 26);
				break;
			default:
				oc[i] = (char) (c ^ 37);
			}
		}
		strArray[5] = new String(chars).intern();
		

		chars = "".toCharArray();
		for (int i = 0, len = chars.length; i < len; i++)
		{
			oc = chars;
			c = oc[i];
			switch (i % 5)
			{
			case 0:
				oc[i] = (char) (c ^ 91);
				break;
			case 1:
				oc[i] = (char) (c ^ 112);
				break;
			case 2:
				oc[i] = (char) (c ^ 120);
				break;
			case 3:
				oc[i] = (char) (c ^ 26);
				break;
			default:
				oc[i] = (char) (c ^ 37);
			}
		}
		strArray[6] = new String(chars).intern();
		

		chars = "".toCharArray();
		for (int i = 0, len = chars.length; i < len; i++)
		{
			oc = chars;
			c = oc[i];
			switch (i % 5)
			{
			case 0:
				oc[i] = (char) (c ^ 91);
				break;
			case 1:
				oc[i] = (char) (c ^ 112);
				break;
			case 2:
				oc[i] = (char) (c ^ 120);
				break;
			case 3:
				oc[i] = (char) (c ^ 26);
				break;
			default:
				oc[i] = (char) (c ^ 37);
			}
		}
		strArray[7] = new String(chars).intern();
		

		chars = "".toCharArray();
		for (int i = 0, len = chars.length; i < len; i++)
		{
			oc = chars;
			c = oc[i];
			switch (i % 5)
			{
			case 0:
				oc[i] = (char) (c ^ 91);
				break;
			case 1:
				oc[i] = (char) (c ^ 112);
				break;
			case 2:
				oc[i] = (char) (c ^ 120);
				break;
			case 3:
				oc[i] = (char) (c ^ 26);
				break;
			default:
				oc[i] = (char) (c ^ 37);
			}
		}
		strArray[8] = new String(chars).intern();
		

		chars = "".toCharArray();
		for (int i = 0, len = chars.length; i < len; i++)
		{
			oc = chars;
			c = oc[i];
			switch (i % 5)
			{
			case 0:
				oc[i] = (char) (c ^ 91);
				break;
			case 1:
				oc[i] = (char) (c ^ 112);
				break;
			case 2:
				oc[i] = (char) (c ^ 120);
				break;
			case 3:
				oc[i] = (char) (c ^ 26);
				break;
			default:
				oc[i] = (char) (c ^ 37);
			}
		}
		strArray[9] = new String(chars).intern();
		

		chars = "".toCharArray();
		for (int i = 0, len = chars.length; i < len; i++)
		{
			oc = chars;
			c = oc[i];
			switch (i % 5)
			{
			case 0:
				oc[i] = (char) (c ^ 91);
				break;
			case 1:
				oc[i] = (char) (c ^ 112);
				break;
			case 2:
				oc[i] = (char) (c ^ 120);
				break;
			case 3:
				oc[i] = (char) (c ^ 26);
				break;
			default:
				oc[i] = (char) (c ^ 37);
			}
		}
		strArray[10] = new String(chars).intern();
		strings = strArray;
	}

}
