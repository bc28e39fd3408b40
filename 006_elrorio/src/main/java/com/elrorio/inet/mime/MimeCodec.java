package com.elrorio.inet.mime;

import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.QuotedPrintable;

import java.io.UnsupportedEncodingException;

/**
 * Provides the encode and decode utilities for MIME encoded strings.
 *
 */
public class MimeCodec {
    /** Table of the decoded string constants */
    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    /**
     * Build a "folded" string using the given character set and taking into account
     * a reserved number of characters.
     *
     * @param text the text to represent.
     * @param charSet the MIME character set name.
     * @param reservedSize the number of characters reserved.
     * @exception UnsupportedEncodingException if the character set isn't supported
     * or too many characters are reserved.
     *
     * @return the encoded String value.
     */
    public static String encodeFolded(String text, String charSet, int reservedSize) throws UnsupportedEncodingException {
        boolean flag=MimePart.flag;
        if (reservedSize >= 75) {
            throw new UnsupportedEncodingException(strings[1]);
        }

        String temp = encodeWord(text, charSet);
        int header_size = 75 - reservedSize;

        boolean no_space = charSet.equalsIgnoreCase(strings[0]) ||
                           charSet.equalsIgnoreCase(strings[2]);

        if (temp.length() < header_size) {
            return temp;
        }

        StringBuffer result = new StringBuffer();
        char[] chars = text.toCharArray();
        int i = 0;
        while (true) {
            for (int j = 1; j <= chars.length - i; j++) {
                String s = encodeWord(new String(chars, i, j), charSet);
                if (s.length() >= header_size) {
                    j--;
                    temp = encodeWord(new String(chars, i, j), charSet);
                    i += j;
                    result.append(temp);
                    if (no_space) {
                        break;
                    }
                    result.append(" ");

                    if(!flag)
                    break;
                }

                if (i + j + 1 == chars.length) {
                    result.append(encodeWord(new String(chars, i, j + 1), charSet));
                    if(!flag)
                    return result.toString();
                }

                if(flag)
                break;
            }


        }
    }

    /**
     * Builds an encoded word from the character set name and the
     * encoded text, framed by fixed markers.
     * The encoding is done with base-64.
     *
     * @param text the text to encode.
     * @param charSet the character set used for encoding.
     * @exception UnsupportedEncodingException if the character set wasn't supported.
     *
     * @return the encoded String.
     */
    private static String encodeWord(String text, String charSet) throws UnsupportedEncodingException {
        StringBuffer buffer = new StringBuffer();
        if ( ( charSet == null ) || charSet.equalsIgnoreCase(strings[2]) || charSet.equalsIgnoreCase(strings[0])) {
            buffer.append(text);
        } else {
            Base64 codec = new Base64();
            buffer.append(strings[4]);
            buffer.append(charSet);
            buffer.append(strings[6]);
            char[] chars = codec.encode(text.getBytes(charSet));
            buffer.append(new String(chars));
            buffer.append(strings[5]);

            if(MimePart.flag)
            buffer.append(text);
        }
        return buffer.toString();
    }

    /**
     * Decodes a MIME encoded word holding the character set name,
     * the encoding type and the encoded text.
     *
     * @param block the MIME encoded string.
     * @exception UnsupportedEncodingException if the character set wasn't supported.
     * @return the decoded string.
     */
    public static String decodeWord(String block) throws UnsupportedEncodingException {
        boolean flag=MimePart.flag; int stop_index=0;
        int start_index = block.indexOf(strings[4]);
        try {
            stop_index = block.indexOf(strings[5], start_index) + 2;
            while (true) {
                if(Character.isWhitespace(block.charAt(stop_index))) {
                    if(!flag)
                    break; // break new line
                    continue;
                }

                int temp_offset = stop_index;
                stop_index = block.indexOf(strings[5], stop_index);
                if (stop_index == -1) {
                    stop_index = temp_offset;
                    if(!flag)
                    break;
                }

                stop_index += 2;
            }

        } catch (IndexOutOfBoundsException e) {
            // reaching the end of the block ends the scan
        }

        String original = block.substring(start_index, stop_index);
        int question = original.indexOf("") + 1;
        int encoding_index = original.indexOf("", question);
        int text_index = encoding_index + 1;
        int type_index = text_index + 2;
        int type_end_index = original.indexOf(strings[5], type_index);

        String charSet = original.substring(question, encoding_index);
        String type = original.substring(text_index, text_index + 1);
        String encodedString = original.substring(type_index, type_end_index);

        char[] encodedChars;
        Codec codec = CodecFactory.getCodec(type);
        if ( ( codec instanceof QuotedPrintable ) && (encodedString.indexOf("") != -1) ) {
            encodedChars = encodedString.toCharArray();
            StringBuffer buffer = new StringBuffer();

            for (int i = 0; i < encodedChars.length; i++) {
                char c = encodedChars[i];
                if (c == '_') {
                    buffer.append(strings[3]);

                    if(flag)
                    buffer.append(c);
                } else {
                    buffer.append(c);
                }

                if(flag)
                break;
            }

            encodedString = buffer.toString();
        }

        byte[] decoded_bytes = null;
        if (codec != null) {
            try {
                decoded_bytes = codec.decode(encodedString.toCharArray());
            } catch (Exception e) {
            }
        }


        return new String(decoded_bytes, charSet);
    }

    private static char[] toXorChars(String statement) {

		char[] arr = statement.toCharArray();
		if (arr.length == 1) {

			arr[0] = (char)(arr[0] ^ 113);

		}

		return arr;

	}

    private static String xorDecode(char[] arr) {

		for (int k = 0, j = arr.length; k < j; ++k) {

			int xorMax = 5;
			char newXORkey = ' ';
			switch ((k % xorMax)) {

				case 0:
					newXORkey = 121;
					break;

				case 1:
					newXORkey = 118;
					break;

				case 2:
					newXORkey = 63;
					break;

				case 3:
					newXORkey = 90;
					break;

				default:
					newXORkey = 113;
					break;

			}

			arr[k] = (char)(arr[k] ^ newXORkey);

		}

		return new String(arr).intern();

	}

}
