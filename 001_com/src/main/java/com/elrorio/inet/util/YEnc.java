/*
 * Converts between raw bytes and yEnc-style text. decode splits the input into lines and sends
 * header, part and trailer lines to the YEncHeader, YEncPart and YEncTrailer parsers. Data lines
 * are decoded into a buffer sized from the header or the part range, and running CRC32 values are
 * checked against the trailer. encode writes an opening segment, then the encoded bytes wrapped at
 * maxLineLength, then a closing segment with the size and the CRC in hex. The header, trailer and
 * part fields are reset by each decode and kept afterwards, so getters such as getFileName and
 * getBegin read from the most recent decode.
 */
package com.elrorio.inet.util;

import java.util.Vector;
import java.util.zip.CRC32;

public class YEnc implements Codec
{
    /**
     * Metadata parsed during the last decode; each stays null unless a matching line was seen.
     */
    private YEncHeader  header;
    private YEncTrailer trailer;
    private YEncPart    part;
    /**
     * Wrap width for encode, which also writes this value into the opening segment it emits.
     */
    private int         maxLineLength = 128;

    public YEnc()
    {
    }

    public YEnc(int maxLineLength)
    {
        this.maxLineLength = maxLineLength;
    }

    /**
     * Works line by line. A header line allocates the output at the declared size, and a part line
     * allocates end - begin + 1 bytes. Data lines are decoded only after a header and before any
     * trailer. Both CRC32 accumulators are fed the same bytes. Throws when data overruns the
     * buffer, when a trailer CRC differs, or when no header appeared.
     */
    public byte[] decode(char[] encoded) throws Exception
    {
        header  = null;
        trailer = null;
        part    = null;

        byte[]  decoded    = new byte[encoded.length];
        byte[]  ret        = new byte[0];
        int     i          = 0;
        int     k          = 0;
        CRC32   crc        = new CRC32();
        CRC32   partCRC    = new CRC32();

        // The returned lines hold no CR or LF characters; see splitLines.
        Vector            lines      = splitLines(encoded);
        int               lineNumber = 0;
        int               lineLength = 0;
        char[]            ch;

        header  = null;
        trailer = null;
        part    = null;

        while (lineNumber < lines.size())
        {
            lineLength = 0;
            ch         = (char[]) lines.get(lineNumber++);

            if (YEncUtil.isHeader(ch))
            {
                header = new YEncHeader();
                header.parseHeader(ch);
                // Each decoded byte consumes at least one input char, so the declared size is
                // bounded by encoded.length. A declared size of zero gives an empty buffer, and
                // the first data byte then fails the overrun check.
                ret = new byte[checkedSize(header.getSize(), encoded.length)];
                continue;
            }

            if (YEncUtil.isTrailer(ch))
            {
                trailer = new YEncTrailer();
                trailer.parseTrailer(ch);
                continue;
            }

            if (YEncUtil.isPart(ch))
            {
                part = new YEncPart();
                part.parsePart(ch);
                // Part ranges are inclusive, so begin 1 and end 100 gives 100 bytes. A fresh
                // buffer replaces the one allocated from the header.
                ret = new byte[checkedSize(part.getEnd() - part.getBegin() + 1, encoded.length)];
                continue;
            }
            else
            {
                // Data lines that come before any header are skipped.
                if (header == null)
                {
                    continue;
                }
            }

            // Lines that come after the trailer are ignored.
            if (trailer == null)
            {
                for (i = 0; i < ch.length; i++)
                {
                    if (ch[i] == '=')
                    {
                        // An '=' at the end of a line has no following char to unescape, so it is
                        // rejected.
                        if (i == ch.length - 1)
                        {
                            throw new Exception(strings[8]);
                        }
                        else
                        {
                            // The following char is overwritten in place and i moves onto it, so
                            // the decode below runs on the adjusted value; for example, 'J' (74)
                            // becomes 10.
                            ch[++i] = (char) ((ch[i] - 64) % 255);
                        }
                    }

                    int c = YEncUtil.YDecode(ch[i]);

                    // The check comes before the write, so oversized data raises this exception
                    // rather than an index error.
                    if (k >= ret.length)
                    {
                        throw new Exception("yEnc data exceeds declared size: " + ret.length);
                    }

                    ret[k++]  = (byte) c;
                    crc.update(c);
                    partCRC.update(c);
                    lineLength++;
                }
            }
        }

        // A trailer CRC of -1 counts as absent and skips the test. Otherwise it is compared with
        // CRC32's unsigned 32-bit value.
        if ((trailer != null) &&
            (trailer.getCRC() != -1)
            && (trailer.getCRC() != crc.getValue()))
        {
            throw new Exception(strings[10]);
        }

        if ((trailer != null) && (trailer.getPCRC() != -1) && (trailer.getPCRC() != partCRC.getValue()))
        {
            throw new Exception(strings[7]);
        }

        // This check runs after the CRC tests, because a trailer can be parsed even when no header
        // was seen.
        if (header == null)
        {
            throw new Exception(strings[9]);
        }

        return ret;
    }

    public char[] encode(byte[] data)
    {
        // Uses the default name held in strings[0].
        return encode(data, strings[0]);
    }

    /**
     * Builds all output in one buffer. The opening joins maxLineLength, data.length and the file
     * name with pieces from strings. strings[4] follows the opening and each full data line, and
     * the closing part carries data.length and the CRC in lowercase hex.
     */
    public char[] encode(byte[] data, String fileName)
    {
        CRC32 crc     = new CRC32();

    CRC32 partCRC = new CRC32();
        char  encoded[];
        int   lineLength = 0;
        StringBuffer encodedBuffer = new StringBuffer();

        // A null or empty name falls back to strings[0], the same default that encode(byte[])
        // uses.
        if ( fileName == null)
        {
            fileName = strings[0];
        }
        else
        {
            if (fileName.length() == 0)
            {
                fileName = strings[0];
            }
        }

        encodedBuffer.append(strings[6] + maxLineLength + strings[3] +
                             data.length + strings[1] + fileName +
                             strings[4]);

        for (int i = 0; i < data.length; i++)
        {
            // The CRC covers the raw input bytes, not the encoded chars.
            crc.update(data[i]);

            // Casting a negative byte sign-extends it; for example, -1 becomes 0xFFFF before
            // YEncode maps it.
            char currentChar = YEncUtil.YEncode((char) data[i]);

            if (YEncUtil.YShouldEscape(currentChar, lineLength, maxLineLength))
            {
                encodedBuffer.append("");
                encodedBuffer.append(YEncUtil.YEscape(currentChar));
                // An escaped char takes two output positions, so lineLength gains one here and one
                // more below.
                lineLength += 1;
            }
            else
            {
                encodedBuffer.append(currentChar);
            }

            // Counts output positions. With a width of 128, a run of unescaped bytes breaks after
            // every 128th char.
            if (++lineLength >= maxLineLength)
            {
                encodedBuffer.append(strings[4]);
                lineLength = 0;
            }
        }

        // Ends the last data line before the closing part, even when the wrap above has just
        // appended strings[4].
        encodedBuffer.append(strings[4]);
        encodedBuffer.append(strings[5] +
                             data.length + strings[2] + Long.toHexString(crc.getValue()));

        // Copies the buffer into an array of exact size.
        encoded = new char[encodedBuffer.length()];

        encodedBuffer.getChars(0, encodedBuffer.length(), encoded, 0);

        return encoded;
    }

    /**
     * Rejects negative sizes and sizes over the limit; for example, begin 10 and end 5 gives -4.
     * Because limit is an int, the cast cannot truncate once the upper check has passed.
     */
    private static int checkedSize(long size, int limit) throws Exception
    {
        if (size < 0 || size > limit)
        {
            throw new Exception("Invalid yEnc size: " + size);
        }

        return (int) size;
    }

    /**
     * Splits on LF and drops every CR, so CRLF and a bare LF both end a line. Text longer than
     * 1024 chars is cut into 1024-char pieces, and a full piece is added as the working array
     * itself before a new array takes over. A final line without an LF is still kept, and two LFs
     * in a row give a zero-length line.
     */
    private Vector splitLines(char encoded[])
    {
        Vector lines = new Vector();
        int  lineStart          = 0;
        int k                   = 0;
        char[] currentLineArray = new char[1024];

        // split lines
        for (int i = 0; i < encoded.length; i++)
        {
            if (encoded[i] == 13)
            {
                continue;
            }

            if (encoded[i] == 10)
            {
                // A copy is needed because currentLineArray is reused for the next line.
                char[] clone = new char[k];

                for (int q = 0; q < k; q++)
                {
                    clone[q] = currentLineArray[q];
                }

                lines.add(clone);

                k = 0;
            }
            else
            {
                if (k < 1024)
                {
                    currentLineArray[k++] = encoded[i];
                }
                else
                {
                    // buffer full: store it as a line and start a new one with the current char
                    lines.add(currentLineArray);
                    currentLineArray = new char[1024];
                    k = 0;
                    currentLineArray[k++] = encoded[i];
                }
            }
        }

        if (k > 0)
        {
            char[] clone = new char[k];
            System.arraycopy(currentLineArray, 0, clone, 0, k);
            lines.add(clone);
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
     * Throws NullPointerException if the last decode saw no part line; the same holds for getEnd.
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
     * Returns header.getLines() from the last decoded header, not a measured length.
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
     * Text pieces and messages used by encode and decode, filled once by the static block below.
     */
    private static String[] strings;

  // decode the string table
  static
  {
    // All eleven entries are built the same way: each char array is XORed with a key that repeats
    // every five positions, then interned.
    String[] tmp = new String[11];

    char chars0[] = "".toCharArray();

    for (int i = 0; i < chars0.length; i++)
      chars0[i] ^= (char) (switch (i % 5)
      {
        case 0 -> 126;
        case 1 -> 32;
        case 2 -> 106;
        case 3 -> 24;
        default -> 1;
      });
    tmp[0] = new String(chars0).intern();      char chars1[] = "".toCharArray();

    for (int i = 0; i < chars1.length; i++)
      chars1[i] ^= (char) (switch (i % 5)
      {
        case 0 -> 126;
        case 1 -> 32;
        case 2 -> 106;
        case 3 -> 24;
        default -> 1;
      });
    tmp[1] = new String(chars1).intern();      char chars2[] = "".toCharArray();

    for (int i = 0; i < chars2.length; i++)
      chars2[i] ^= (char) (switch (i % 5)
      {
        case 0 -> 126;
        case 1 -> 32;
        case 2 -> 106;
        case 3 -> 24;
        default -> 1;
      });
    tmp[2] = new String(chars2).intern();      char chars3[] = "".toCharArray();

    for (int i = 0; i < chars3.length; i++)
      chars3[i] ^= (char) (switch (i % 5)
      {
        case 0 -> 126;
        case 1 -> 32;
        case 2 -> 106;
        case 3 -> 24;
        default -> 1;
      });
    tmp[3] = new String(chars3).intern();      char chars4[] = "".toCharArray();

    for (int i = 0; i < chars4.length; i++)
      chars4[i] ^= (char) (switch (i % 5)
      {
        case 0 -> 126;
        case 1 -> 32;
        case 2 -> 106;
        case 3 -> 24;
        default -> 1;
      });
    tmp[4] = new String(chars4).intern();      char chars5[] = "".toCharArray();

    for (int i = 0; i < chars5.length; i++)
      chars5[i] ^= (char) (switch (i % 5)
      {
        case 0 -> 126;
        case 1 -> 32;
        case 2 -> 106;
        case 3 -> 24;
        default -> 1;
      });
    tmp[5] = new String(chars5).intern();      char chars6[] = "".toCharArray();

    for (int i = 0; i < chars6.length; i++)
      chars6[i] ^= (char) (switch (i % 5)
      {
        case 0 -> 126;
        case 1 -> 32;
        case 2 -> 106;
        case 3 -> 24;
        default -> 1;
      });
    tmp[6] = new String(chars6).intern();      char chars7[] = "".toCharArray();

    for (int i = 0; i < chars7.length; i++)
      chars7[i] ^= (char) (switch (i % 5)
      {
        case 0 -> 126;
        case 1 -> 32;
        case 2 -> 106;
        case 3 -> 24;
        default -> 1;
      });
    tmp[7] = new String(chars7).intern();      char chars8[] = "".toCharArray();

    for (int i = 0; i < chars8.length; i++)
      chars8[i] ^= (char) (switch (i % 5)
      {
        case 0 -> 126;
        case 1 -> 32;
        case 2 -> 106;
        case 3 -> 24;
        default -> 1;
      });
    tmp[8] = new String(chars8).intern();      char chars9[] = "".toCharArray();

    for (int i = 0; i < chars9.length; i++)
      chars9[i] ^= (char) (switch (i % 5)
      {
        case 0 -> 126;
        case 1 -> 32;
        case 2 -> 106;
        case 3 -> 24;
        default -> 1;
      });
    tmp[9] = new String(chars9).intern();      char chars10[] = "".toCharArray();

    for (int i = 0; i < chars10.length; i++)
      chars10[i] ^= (char) (switch (i % 5)
      {
        case 0 -> 126;
        case 1 -> 32;
        case 2 -> 106;
        case 3 -> 24;
        default -> 1;
      });
        tmp[10] = new String(chars10).intern();      strings = tmp;
  }
}
