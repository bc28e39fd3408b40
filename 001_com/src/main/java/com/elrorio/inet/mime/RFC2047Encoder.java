/*
 * Turns header text into encoded words and back. encode first tries the whole text as one word
 * through encodeWord. When that word is too long for a 75-character limit less fixedSpaceCount,
 * encode grows a slice of the input one character at a time until its encoded form reaches the
 * limit, emits the longest slice that fit, and goes on from there. encodeWord leaves text
 * unchanged for a null charset or for two listed charsets, and otherwise wraps the Base64 form of
 * the charset's bytes with the charset name. decode finds an encoded word, takes out its charset,
 * one-letter encoding and text, decodes them with a codec from CodecFactory, and builds a String
 * in that charset.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.QuotedPrintable;

import java.io.UnsupportedEncodingException;

public class RFC2047Encoder 
{
    public static String encode (String body, String charset,
        int fixedSpaceCount)
        throws UnsupportedEncodingException
    {
        // fixedSpaceCount is the width already used on the line, so a value of 75 or more leaves
        // no room for any word.
        if (fixedSpaceCount >= 75)
            throw new UnsupportedEncodingException (
                "");

        String res = encodeWord (body, charset);

        // For example, fixedSpaceCount 10 leaves 65 characters for each encoded word.
        int maxlineWordLength = 75 - fixedSpaceCount;

        // For these two charsets no space is put between split words.
        boolean newlineIsWhitespace = charset.equalsIgnoreCase (
                "") || charset.equalsIgnoreCase ("");

        // A word shorter than the budget is returned without splitting.
        if (res.length () < maxlineWordLength)
            return res;

        StringBuffer sb = new StringBuffer ();

        char [] chars = body.toCharArray ();

        int i = 0;

        // Split the body into encoded words that fit the line length.
        nextWord:
        while (true) {

            // j is the length of the slice that starts at i, and it grows from 1.
            int j = 1;

            while (true) {
                if (j > chars.length - i)
                    continue nextWord;

                String subBody = new String (chars, i, j);
                String encSubBody = encodeWord (subBody, charset);

                // Example: with a limit of 75, if a 9-character slice encodes to 76 characters, j
                // drops to 8, the 8-character slice is emitted, and i moves forward by 8.
                if (encSubBody.length () >= maxlineWordLength) {
                    // The previous length was the longest that fit.
                    j--;
                    // If even a single character encodes past the limit, the text cannot be split
                    // and an exception is thrown.
                    if (j == 0)
                        throw new UnsupportedEncodingException ("");
                    res = encodeWord (new String (chars, i, j), charset);
                    i += j;
                    sb.append (res);

                    if (!newlineIsWhitespace)
                        sb.append (" ");

                    break;
                }

                // Once the slice plus one more character reaches the end of the input, that final
                // slice is encoded and the joined result is returned.
                if (i + j + 1 == chars.length) {
                    sb.append (encodeWord (new String (chars, i, j + 1), charset));
                    return sb.toString ();
                }

                j++;
            }
        }
    }

    private static String encodeWord (String body, String charset)
        throws UnsupportedEncodingException
    {
        StringBuffer ret = new StringBuffer ();

        // A null charset means no encoding, and the text passes through unchanged.
        if (charset == null) {
            ret.append (body);
            return ret.toString ();
        }

        if (charset.equalsIgnoreCase ("")) {
            ret.append (body);
            return ret.toString ();
        }
        else if (charset.equalsIgnoreCase (""))
        {
            ret.append (body);
            return ret.toString ();
        }

        Base64 base64 = new Base64 ();

        ret.append ("");
        ret.append (charset);
        ret.append ("");
        // The text is turned into bytes in the named charset, so an unknown name raises
        // UnsupportedEncodingException here.
        char [] bb = base64.encode (body.getBytes (charset));
        ret.append (new String (bb));
        ret.append ("");

        return ret.toString ();
    }

    public static String decode (String str)
        throws UnsupportedEncodingException
    {
        String charset = null;
        String encoding = null;
        String encodedText = null;

        // Figure out what we've got.
        int startPos = str.indexOf ("");

        // Adding 2 moves pos past a two-character delimiter found after startPos.
        int pos = str.indexOf ("", startPos) + 2;

        try {
            // Keeps jumping to later delimiters until a whitespace character follows one. Running
            // off the end raises IndexOutOfBoundsException, which ends the scan with pos where it
            // last stood.
            while (!Character.isWhitespace (str.charAt (pos))) {
                int i = str.indexOf ("", pos);

                if (i != -1)
                    pos = i + 2;
                else
                    break;
            }
        } catch (IndexOutOfBoundsException iobe) {
            // We're okay.
        }

        String encodedString = str.substring (startPos, pos);

        int charsetStart = encodedString.indexOf ("") + 1;
        int charsetEnd = encodedString.indexOf ("", charsetStart);
        // The encoding is the single character after the charset, and the text starts two places
        // later, past that letter and the next delimiter.
        int encodingPos = charsetEnd + 1;
        int textStart = encodingPos + 2;

        charset = encodedString.substring (charsetStart, charsetEnd);

        encoding = encodedString.substring (encodingPos, encodingPos + 1);

        encodedText = encodedString.substring (textStart,
            encodedString.indexOf ("", textStart));

        // The codec is chosen by that one-letter encoding code.
        Codec codec = CodecFactory.getCodec (encoding);

        byte [] binary = null;

        if (codec instanceof QuotedPrintable) {
            if (encodedText.indexOf ("") != -1) {
                StringBuffer sb = new StringBuffer ();
                char [] chars = encodedText.toCharArray ();

                for (int i = 0; i < chars.length; i++) {
                    // For quoted-printable text each '_' is replaced before decoding.
                    if (chars [i] == '_')
                        sb.append ("");
                    else
                        sb.append (chars [i]);
                }

                encodedText = sb.toString ();
            }
        }

        try {

            // If no codec matches, or if decoding throws, binary stays null.
            binary = codec != null ? codec.decode (
                encodedText.toCharArray ()) : null;
        }
        catch (Exception e) {
            // A failed decode leaves binary null.
        }

        // The decoded bytes are read in the charset named inside the encoded word.
        return new String (binary, charset);
    }

}
