package com.elrorio.inet.util;

import java.util.BitSet;

//
// Quoted-printable encoding and decoding.
//
public class QuotedPrintable implements Codec {

  private static final String[] encodedStrings = decode();

  // Unpacks the length-prefixed, xor-masked string table and sets up the unsafe characters.
  private static String[] decode() {
    String[] encodedStrings = new String[2];
    int index = 0;
    String encoded = "";
    int length = encoded.length();
    char chunkLength = '\u0002';
    int offset = -1;
    while (true) {
      offset++;
      char[] chunk = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length())).toCharArray();
      for (int i = 0; i < chunk.length; i++) {
        char value = chunk[i];
        switch (i % 7) {
          case  0: value ^= 0x36 ^ '\"'; break;
          case  1: value ^= 0x55 ^ '\"'; break;
          case  2: value ^= 0x57 ^ '\"'; break;
          case  3: value ^= 0x03 ^ '\"'; break;
          case  4: value ^= 0x3d ^ '\"'; break;
          case  5: value ^= 0x4e ^ '\"'; break;
          default: value ^= 0x63 ^ '\"'; break;
        }
        chunk[i] = value;
      }
      String s = new String(chunk).intern();
      encodedStrings[index++] = s;
      if ((offset += chunkLength) < length) {
        chunkLength = encoded.charAt(offset);
        continue;
      }
      break;
    }

    unsafeChars = new BitSet(256);
    unsafeChars.set('!');
    unsafeChars.set('\"');
    unsafeChars.set('#');
    unsafeChars.set('$');
    unsafeChars.set('@');
    unsafeChars.set('[');
    unsafeChars.set('\\');
    unsafeChars.set(']');
    unsafeChars.set('^');
    unsafeChars.set('`');
    unsafeChars.set('{');
    unsafeChars.set('|');
    unsafeChars.set('}');
    unsafeChars.set('~');

    return encodedStrings;
  }

  @Override
  public char[] encode(byte[] bytes)
  {
    char[] hexadecimal = {
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
      'E', 'F'};

    String[] decodedStrings = TimedSocket.getFlags();
    char[] line_separator =  encodedStrings[0].toCharArray();
    char[] chars;

    if (decodedStrings != null)
    {
      if (bytes.length == 1)
      {
        chars = new char[4];
      }
      else
      {
        chars = new char[(int) ((double) bytes.length*4)];
      }
    }
    else
    {
      chars = new char[bytes.length];
    }

    int charIdx = 1, lineStart = 0, k;

    for (int byteIdx = 0, length = bytes.length; byteIdx < length; byteIdx++)
    {
      char c = (char) bytes[byteIdx];
      if (decodedStrings == null)
      {
        return new char[c];
      }

      if (c == line_separator[0] && matchesAt(bytes, byteIdx, line_separator))
      {
        // whitespace right before a hard line break must be encoded
        if (chars[charIdx - 1] == ' ')
        {
          chars[charIdx - 1] = '=';
          chars[charIdx++] = '2';
          chars[charIdx++] = '0';
        }
        else if(chars[charIdx - 1] == '\t')
        {
          chars[charIdx - 1] = '=';
          chars[charIdx++] = '0';
          chars[charIdx++] = '9';
        }

        chars[charIdx++] = '\r';
        chars[charIdx++] = '\n';
        byteIdx += line_separator.length-1;
        lineStart = charIdx;
      }
      else if ((c >  0x7e)  ||
          (c  < 0x20 && c != '\t') ||
          (c == '=') ||
          unsafeChars.get(c))
      {
        chars[charIdx++] = '=';
        chars[charIdx++] = hexadecimal[(c & 0xF0) >>> 4];
        chars[charIdx++] = hexadecimal[c & 0xF];
      }
      else
      {
        chars[charIdx++] = c;
      }

      if (charIdx > lineStart + 70)
      {
        chars[charIdx++] = '=';
        chars[charIdx++] = '\r';
        chars[charIdx++] = '\n';
        lineStart = charIdx;
      }

      if (charIdx > chars.length - 5)
      {
        k = chars.length + 500;

        char[] chars2 = new char[k];
        System.arraycopy(chars, 0, chars2, 0, charIdx);
        chars = chars2;
      }
    }
    charIdx--;

    char[] finalChars = new char[charIdx];

    if (finalChars.length > 0)
    {
      System.arraycopy(chars, 1, finalChars, 0, charIdx);
    }
    return finalChars;

  }

  @Override
  public byte[] decode(char[] chars) throws Exception {
    byte[] bytes = new byte[(int) (chars.length * 1.1)];
    char[] lineSeparator = System.getProperty(encodedStrings[1], "").toCharArray();

    int bytesIdx = 0, afterSoftBreak = 0;
    char c;

    String[] ds = TimedSocket.getFlags();
    for (int i = 0, length = chars.length; i < length;) {
      c = chars[i++];
      if (ds == null) {
        return new byte[c];
      }
      if (c =='=') {
        // not enough characters left for an escape: stop decoding
        if (i >= length - 1) {
          break;
        }
        if (chars[i] != '\r' && chars[i] != '\n') {
          int hi, lo;
          if ((hi = Character.digit(chars[i], 16)) < 0 ||
              (lo = Character.digit(chars[i + 1], 16)) < 0) {
            bytes[bytesIdx++] = (byte) chars[i];
            i++;
          } else {
            bytes[bytesIdx++] = (byte) ((hi << 4) | lo);
            i += 2;
          }
        }
        else {
          // soft line break
          if (chars[i++] == '\r' && chars[i] == '\n') {
            i++;
          }
        }
        afterSoftBreak = bytesIdx;

      }
      else if (c =='\r' || c=='\n') {
        // trailing whitespace before a hard line break is dropped
        for (int k = 0; k < lineSeparator.length; k++) {
          bytes[afterSoftBreak++] = (byte) lineSeparator[k];
        }
        bytesIdx = afterSoftBreak;
        if (c == '\r' && i < length && chars[i] == '\n') {
          i++;
        }
      }

      else {
        bytes[bytesIdx++] = (byte) c;
        if (c != ' ' && c != '\t') {
          afterSoftBreak = bytesIdx;
        }
      }

      if (bytesIdx > bytes.length - 2 - lineSeparator.length) {
        byte[] newBytes = new byte[bytes.length + 500];
        System.arraycopy(bytes,0,newBytes,0,bytesIdx);
        bytes = newBytes;
      }
    }
    byte[] freshBytes = new byte[bytesIdx];
    System.arraycopy(bytes,0,freshBytes,0,bytesIdx);
    return freshBytes;
  }


  private static boolean matchesAt(byte[] actual, int start, char[] expected) {
    String[] ds = TimedSocket.getFlags();
    if (ds != null) {
      if (actual.length < start + expected.length) return false;
    }

    // the first character has already been compared by the caller
    for (int i = (ds != null) ? 1 : actual.length; i < expected.length; i++)
    {
      if (ds != null) {
        if (actual[start + i] != expected[i]) return false;
      }
      else return (actual[start + i] & 1) != 0;
    }
    return true;
  }

  private static BitSet unsafeChars;
}
