package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * String helpers of the MFT server and its clients.
 */
public final class StringTools {

    private StringTools() {
    }

    /** True when the string is neither null nor empty. */
    public static boolean isValidString(String value) {
        return value != null && value.length() > 0;
    }

    /** Encodes the text in the named charset; a blank charset name means the platform charset. */
    public static byte[] encode(String text, String charset) {
        try {
            // An unknown charset name becomes IllegalArgumentException, so callers need not catch
            // a checked exception.
            return isValidString(charset) ? text.getBytes(charset) : text.getBytes(Charset.defaultCharset());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /** Decodes the bytes in the named charset; a blank charset name means the platform charset. */
    public static String decode(byte[] data, String charset) {
        try {
            return isValidString(charset) ? new String(data, charset) : new String(data, Charset.defaultCharset());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /** Splits the text at any of the delimiter characters, as java.util.StringTokenizer does. */
    public static String[] split(String text, String delimiters, boolean returnDelimiters) {
        // Empty tokens are dropped, so "a,,b" with "," gives {"a", "b"}.
        StringTokenizer tokenizer = new StringTokenizer(text, delimiters, returnDelimiters);
        String[] result = new String[tokenizer.countTokens()];
        for (int i = 0; i < result.length; i++)
            result[i] = tokenizer.nextToken();
        return result;
    }

    /**
     * Splits a line at the separator, except inside quotes; with strip the quotes around a field are removed.
     * A doubled closing quote inside quotes stands for one quote character.
     */
    public static String[] splitQuoted(String line, String separator, char openQuote, char closeQuote, boolean strip) {
        List fields = new ArrayList();
        StringBuffer field = new StringBuffer();
        boolean quoted = false;
        // For example, a;"b;c";"d""e with separator ";", '"' quotes and strip gives a, b;c and
        // d"e.
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == closeQuote) {
                    // A doubled close quote is one literal quote, kept single even without strip.
                    if (i + 1 < line.length() && line.charAt(i + 1) == closeQuote) {
                        field.append(c);
                        i++;
                        continue;
                    }
                    quoted = false;
                    if (!strip)
                        field.append(c);
                } else
                    field.append(c);
            } else if (c == openQuote) {
                quoted = true;
                if (!strip)
                    field.append(c);
            } else if (line.startsWith(separator, i)) {
                fields.add(field.toString());
                field.setLength(0);
                // Skips the rest of a multi-character separator.
                i += separator.length() - 1;
            } else
                field.append(c);
        }
        // The last field is always added. An empty line gives one empty field, a trailing
        // separator gives an empty last field, and an unclosed quote runs to the end.
        fields.add(field.toString());
        return (String[]) fields.toArray(new String[fields.size()]);
    }

    /** Replaces every occurrence of search in the text. */
    public static String replace(String text, String search, String replacement) {
        // An empty search would match at every position and never advance, so the text is returned
        // as is.
        if (!isValidString(search))
            return text;
        StringBuffer result = new StringBuffer();
        int start = 0;
        // The search resumes after each match, so matches never overlap. For example, "aaa" with
        // "aa" replaced by "x" gives "xa".
        for (int i; (i = text.indexOf(search, start)) != -1; start = i + search.length())
            result.append(text.substring(start, i)).append(replacement);
        return result.append(text.substring(start)).toString();
    }

    /** Joins the values with the separator between them. */
    public static String combine(Object[] values, String separator) {
        StringBuffer result = new StringBuffer();
        // null values give "". null elements appear as "null".
        for (int i = 0; values != null && i < values.length; i++) {
            if (i > 0)
                result.append(separator);
            result.append(values[i]);
        }
        return result.toString();
    }
}
