/*
 * Converts header text to and from encoded words. encodeWords builds each piece with encodeWord
 * and splits the value so that each piece stays within the space left in a 75-character line.
 * decodeWord cuts out a run of encoded words, picks a codec by its one-character encoding name and
 * reads the bytes in the charset named in the word. Fixed text comes from the strings table.
 */
package com.elrorio.inet.header;

import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.QuotedPrintable;

import java.io.UnsupportedEncodingException;

public class EncodingUtil {

    private static final String[] strings = new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public static String encodeWords(String value, String charset,
                                     int usedLength) throws UnsupportedEncodingException {
        // 75 is the line budget, so a caller with no space left gets an exception instead of a
        // zero or negative allowance.
        if (usedLength >= 75) {
            throw new UnsupportedEncodingException(strings[3]);
        }
        
        String encoded = encodeWord(value, charset);
        int available = 75 - usedLength;
        
        // For the pass-through charsets the pieces are plain text, so they are joined without a
        // separating space.
        boolean pack = (charset.equalsIgnoreCase(strings[5]) ||
                        charset.equalsIgnoreCase(strings[4]));
        // Example: usedLength 60 gives available 15; a 20-character encoding is split, while a
        // 14-character one is returned whole.
        if (encoded.length() >= available) {
            StringBuffer buffer = new StringBuffer();
            char[] characters = value.toCharArray();
            int i = 0;
            while (true) {
                // Grows the piece from offset i one character at a time; the first length whose
                // encoding reaches available is one too long, so j steps back and the shorter
                // piece is emitted and i advances past it.
                for (int j = 1; j <= (characters.length - i); j++) {
                    if (encodeWord(new String(characters,
                            i, j),
                            charset).length() >= available) {
                        j--;
                        String word = encodeWord(new String(characters,
                                i, j), charset);
                        i += j;
                        buffer.append(word);
                        if (!pack) {
                            buffer.append(" ");
                        }
                        break;
                    }
                    // When the piece reaches one character before the end, the rest of the value
                    // is encoded as the final piece.
                    if ((i + j + 1) == characters.length) {
                        buffer.append(encodeWord(new String(characters, i, j + 1),
                                charset));
                        return buffer.toString();
                    }
                }
            }
        }
        
        return encoded;
    }

    private static String encodeWord(String value,
                                     String charset)
            throws UnsupportedEncodingException {
        StringBuffer encoded = new StringBuffer();
        if ((charset == null) || charset.equalsIgnoreCase(strings[4]) || charset.equalsIgnoreCase(strings[5])) {
            encoded.append(value);
        } else {
            Base64 encoder = new Base64();
            encoded.append(strings[0]).append(charset)
                    .append(strings[6]);
            encoded.append(new String(encoder.encode(value.getBytes(charset))));
            encoded.append(strings[1]);
        }
        return encoded.toString();
    }

    public static String decodeWord(String value)
    throws UnsupportedEncodingException {
        int begin = 0;
        int end = 0;
        begin = value.indexOf(strings[0]) + 0;
        end = value.indexOf(strings[1], begin) + 2;
        try {
            // The span starts at the first strings[0] and ends two characters past the following
            // strings[1]. While the next character is not whitespace, the end moves to two past
            // the next strings[1], which covers adjacent words. Running off the string ends the
            // scan.
            while (true) {
                char current = value.charAt(end);
                if (!Character.isWhitespace(current)) {
                    int previous = end;
                    end = value.indexOf(strings[1], end);
                    if (end == -1) {
                        end = previous;
                        break;
                    }
                    end += 2;
                } else {
                    break;
                }
            }
        } catch(IndexOutOfBoundsException ioobe) {
        }
        value = value.substring(begin, end);
        begin = value.indexOf("") + 1;
        end = value.indexOf("", begin);
        // The span is split into a charset, a one-character encoding name for CodecFactory, and
        // encoded text ending at the next strings[1].
        String charset = value.substring(begin, end);
        begin = end + 1;
        String encoding = value.substring(begin, begin + 1);
        begin += 2;
        end = value.indexOf(strings[1], begin);
        value = value.substring(begin, end);
        Codec decoder = CodecFactory.getCodec(encoding);
        byte[] decoded = null;
        // For quoted-printable, underscores become strings[2] before decoding.
        if ((decoder instanceof QuotedPrintable)
                && (value.indexOf("") != -1)) {
            char[] characters = value.toCharArray();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < characters.length; i++) {
                char current = characters[i];
                if (current == '_') {
                    buffer.append(strings[2]);
                } else {
                    buffer.append(current);
                }
            }
            value = buffer.toString();
        }
        if (decoder != null) {
            try {
                decoded = decoder.decode(value.toCharArray());
            } catch (Exception ignore) {
            }
 
        }
        // An unknown charset name in the word throws UnsupportedEncodingException here.
        return new String(decoded, charset);
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ (char)110);
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Single-character input was already XORed with 110 in decodeChars; every char is then
            // XORed with one of five keys chosen by i % 5, and the result is interned.
            chars[i] = (char)(chars[i] ^ (char)((i % 5) == 0 ? 26 :
                ((i % 5) == 1 ? 118 :
                ((i % 5) == 2 ? 99 :
                ((i % 5) == 3 ? 77 : 110)))));
        }
        return new String(chars).intern();
    }

}
