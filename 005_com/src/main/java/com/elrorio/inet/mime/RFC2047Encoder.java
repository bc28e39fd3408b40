package com.elrorio.inet.mime;

import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.QuotedPrintable;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Provides encoding and decoding of RFC2047 values.
 */

public class RFC2047Encoder {
    private static final String[] constants;

    static {
        // decrypts the string table
        String[] strings = new String[16];
        int n = 0;
        String s = "";
        int targetLength = "".length();
        char c = '\u0002';
        int i = -1;
        int key = 40;
        boolean lastPart = false;
        while (true) {
            i++;
            char[] encryptedValue = s.substring(i, Math.min(i + c, s.length())).toCharArray();
            for (int j = 0; j < encryptedValue.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 76;
                        break;
                    case 2:
                        mask = 95;
                        break;
                    case 3:
                        mask = 8;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 77;
                        break;
                    default:
                        mask = 8;
                        break;
                }
                encryptedValue[j] = (char) (encryptedValue[j] ^ (key ^ mask));
            }
            strings[n++] = new String(encryptedValue).intern();
            if ((i += c) < targetLength) {
                c = s.charAt(i);
                continue;
            }
            if (lastPart)
                break;
            s = "";
            targetLength = "".length();
            c = '\u0014';
            i = -1;
            key = 90;
            lastPart = true;
        }
        constants = strings;
    }

    private RFC2047Encoder() {
    }

    /**
     * Encodes a header field body, splitting it into several encoded words if it is too long.
     *
     * @param str                    the <code>String</code> to encode.
     * @param charset                the charset
     * @param encodedWordStartNumber index of char in header, where begins to enter encoded word <code>str</code>.
     * @return modified header body, encoded, if neccessary.
     */

    public static String encode(String str, String charset, int encodedWordStartNumber) throws UnsupportedEncodingException {
        if (encodedWordStartNumber >= 75) {
            throw new UnsupportedEncodingException(constants[13]);
        }
        String encoded = encodeWord(str, charset);
        int maxPartitionSize = 75 - encodedWordStartNumber;
        boolean skipWhitespace = charset.equalsIgnoreCase(constants[1]) || charset.equalsIgnoreCase(constants[15]);
        if (encoded.length() >= maxPartitionSize) {       //divide on words
            StringBuffer sb = new StringBuffer();
            char[] chars = str.toCharArray();
            int index = 0;
            entireLoop:
            while (true) {
                int size = 1;
                while (size <= chars.length - index) {
                    String partitionBody = new String(chars, index, size);
                    int partitionEncodedSize = encodeWord(partitionBody, charset).length();
                    if (partitionEncodedSize >= maxPartitionSize) {
                        size--;
                        if (size == 0)
                            throw new UnsupportedEncodingException(constants[13]);
                        partitionBody = new String(chars, index, size);
                        partitionBody = encodeWord(partitionBody, charset);
                        index += size;
                        sb.append(partitionBody);
                        if (!skipWhitespace)
                            sb.append(" ");
                        break;
                    }
                    if (index + size + 1 == chars.length) {
                        partitionBody = new String(chars, index, size + 1);
                        sb.append(encodeWord(partitionBody, charset));
                        encoded = sb.toString();
                        break entireLoop;
                    }
                    size++;
                }
            }
        }
        return encoded;
    }

    private static String encodeWord(String str, String charset) throws UnsupportedEncodingException {
        StringBuilder encodedWord = new StringBuilder();
        if (charset == null || charset.equalsIgnoreCase(constants[12]) || charset.equalsIgnoreCase(constants[11]))               //switch encoding for base64
            encodedWord.append(str);
        else {
            Base64 codec = new Base64();
            encodedWord.append(constants[0]);
            encodedWord.append(charset);
            encodedWord.append(constants[3]);
            char[] buffer = codec.encode(str.getBytes(Charset.forName(charset)));
            encodedWord.append(new String(buffer));
            encodedWord.append(constants[2]);
        }
        return encodedWord.toString();
    }

    /**
     * Checks if <code>str</code> contains RFC2047 words inside and decodes them
     *
     * @param str the <code>String</code>, may contain RFC2047 words.
     * @return decoded string
     */
    public static String getDecodedValue(String str) {
        String result = str.replaceAll(constants[5], constants[7]);
        Vector<Integer> wordsStart = findWordStarts(str);
        Vector<Integer> wordsEnd = findWordEnds(str);
        int lastWordEnd = 0;
        Pattern pattern = Pattern.compile(constants[14], Pattern.CASE_INSENSITIVE);
        Pattern pattern2 = Pattern.compile(constants[8], Pattern.CASE_INSENSITIVE);
        for (int j = 0; j < wordsStart.size(); j++) {
            int wordStart = wordsStart.get(j);
            for (int i = 0; i < wordsEnd.size(); i++) {
                int wordEnd = wordsEnd.get(i);
                if (wordEnd < wordStart || (wordEnd - wordStart < 7))       // too short to be an encoded word
                    continue;
                String word = str.substring(wordStart, wordEnd + 2);
                if (wordStart < lastWordEnd)
                    continue;
                if (pattern.matcher(word).matches() || pattern2.matcher(word).matches()) {
                    lastWordEnd = wordEnd;
                    result = result.replace(word, getDecodedWord(word));
                }
            }
        }
        return result;
    }

    /**
     * Get word ends list
     */

    private static Vector<Integer> findWordEnds(String str) {
        String end = constants[2];
        Vector<Integer> wordEnd = new Vector<>();
        int index = str.indexOf(end);
        while (index < str.length()) {
            if (index == -1) break;
            wordEnd.add(new Integer(index));
            index = str.indexOf(end, index + end.length());
        }
        return wordEnd;
    }

    /**
     * Get word starts
     */

    private static Vector<Integer> findWordStarts(String str) {
        String start = constants[0];
        Vector<Integer> wordsStart = new Vector<>();
        int index = str.indexOf(start);
        while (index < str.length()) {
            if (index == -1) break;
            wordsStart.add(new Integer(index));
            index = str.indexOf(start, index + start.length());
        }
        return wordsStart;
    }

    /**
     * Decodes rfc2047 <code>word</code>
     *
     * @param word extracted word, included in the rfc2047-word wrapping structure
     * @return decoded <code>word</code>
     */

    public static String getDecodedWord(String word) {
        int idx = word.indexOf(""),
                charset_start = idx + 1,
                encoding_end, text_start, text_end;
        idx = word.indexOf("", charset_start);
        encoding_end = idx + 1;
        text_start = encoding_end + 2;
        text_end = word.indexOf(constants[9], text_start);

        String charset = word.substring(charset_start, encoding_end - 1),
                encoding = word.substring(encoding_end, encoding_end + 1),
                text = word.substring(text_start, text_end);
        Codec codec = CodecFactory.getCodec(encoding);
        if (codec instanceof QuotedPrintable && text.indexOf("") != -1) {
            char[] array = text.toCharArray();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < array.length; i++) {
                char c2 = array[i];
                if (c2 == '_')
                    sb.append(constants[10]);
                else
                    sb.append(c2);
            }
            text = sb.toString();
        }
        byte[] dec = null;
        try {
            if (codec != null)
                dec = codec.decode(text.toCharArray());
        } catch (Exception e) {
            return word;
        }
        try {
            return new String(dec, Charset.forName(charset));
        } catch (Exception e) {
            return word;
        }
    }

    /**
     * Decodes RFC2047 value of a header field
     *
     * @param value Value of a header field
     * @return decoded header field
     */

    public static String decode(String value) throws UnsupportedEncodingException {
        String charset, encoding, textEncoded;
        int idx0 = value.indexOf(constants[6]),
                space_position = value.indexOf(constants[2], idx0) + 2;
        // extend over following words until whitespace or the end of the value
        while (space_position < value.length() && !Character.isWhitespace(value.charAt(space_position))) {
            int next = value.indexOf(constants[2], space_position);
            if (next == -1)
                break;
            space_position = next + 2;
        }
        String rfc2047Word = value.substring(idx0, space_position);
        int charset_start, encoding_end, text_start, text_end;
        idx0 = rfc2047Word.indexOf("");
        charset_start = idx0 + 1;
        idx0 = rfc2047Word.indexOf("", charset_start);
        encoding_end = idx0 + 1;
        text_start = encoding_end + 2;
        text_end = rfc2047Word.indexOf(constants[2], text_start);

        charset = rfc2047Word.substring(charset_start, encoding_end - 1);
        encoding = rfc2047Word.substring(encoding_end, encoding_end + 1);
        textEncoded = rfc2047Word.substring(text_start, text_end);
        byte[] dec = null;
        Codec codec = CodecFactory.getCodec(encoding);

        if (codec instanceof QuotedPrintable && textEncoded.indexOf("") != -1) {
            char[] array = textEncoded.toCharArray();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; i++) {
                char c2 = array[i];
                if (c2 == '_')
                    sb.append(constants[4]);
                else
                    sb.append(c2);
            }
            textEncoded = sb.toString();
        }
        try {
            if (codec != null)
                dec = codec.decode(textEncoded.toCharArray());
        } catch (Exception e) {
            throw new UnsupportedEncodingException();
        }
        return new String(dec, Charset.forName(charset));
    }
}
