/*
 * Holds an ordered array of string tokens joined by a delimiter, and moves them between token form
 * and bytes or streams through BytesCodec2. Static helpers do four jobs: encode and split token
 * arrays with charset strings[0], read a block into a token array, read a block into a TokenList
 * that keeps the raw bytes, and write tokens as a block with charset strings[1]. An instance read
 * from a stream writes its original bytes back unchanged. One built from tokens is rejoined
 * through toString instead. Equality and hashing depend only on the tokens, ordering on the joined
 * text, and findFirstCommon returns the first token of this list that the other list also
 * contains.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public final class TokenList implements Comparable {

    private static final String separator;

    private static final String delimiter;

    private final byte[] data;

    private String[] tokens;

    /**
     * This initializer runs before the static block below, because static initializers run in
     * source order at class load.
     */
    private static final String[] strings = {
            decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))
    };

    static {
        String s = "";
        separator = s;
        delimiter = s;
    }

    public static byte[] readAll(final InputStream in) throws IOException {
        return BytesCodec2.read(in);
    }

    public static void writeBytes(final byte[] bytes, final OutputStream out) throws IOException {
        BytesCodec2.write(bytes, out);
    }

    /**
     * The delimiter goes only between tokens: ["a","b"] becomes "a", delimiter, "b"; an empty
     * array encodes an empty string.
     */
    public static byte[] encodeTokens(final String[] tokens) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tokens.length; i++) {
            if (i > 0) {
                sb.append(delimiter);
            }
            sb.append(tokens[i]);
        }
        return StringTools.encode(sb.toString(), strings[0]);
    }

    public static String[] splitTokens(final byte[] rawdata) {
        // Decodes with charset strings[0], the same one encodeTokens uses, then splits on the
        // delimiter.
        return StringTools.split(decodeBytes(rawdata), delimiter, false);
    }

    public static String decodeBytes(final byte[] rawdata) {
        return StringTools.decode(rawdata, strings[0]);
    }

    public static String[] readTokens(final InputStream in) throws IOException {
        final byte[] bytes = BytesCodec2.readBlock(in);
        String toDecode;
        // Decoding here uses strings[1], not the strings[0] used by encodeTokens and decodeBytes;
        // an unsupported charset name throws UnsupportedEncodingException, which is an
        // IOException.
        toDecode = new String(bytes, strings[1]);
        final StringTokenizer st;
        // StringTokenizer treats each char of the delimiter as a separator and drops empty tokens,
        // so adjacent delimiters yield no empty entries.
        st = new StringTokenizer(toDecode, delimiter);
        final String[] tokens;
        // countTokens is taken before any nextToken call, so the array exactly fits the tokens.
        tokens = new String[st.countTokens()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = st.nextToken();
        }
        return tokens;
    }

    public static TokenList readTokenList(final InputStream in) throws IOException {
        byte[] bytes = BytesCodec2.readBlock(in);
        String toTokenize = new String(bytes, strings[1]);
        StringTokenizer tokenizer = new StringTokenizer(toTokenize, delimiter);
        String[] tokens = new String[tokenizer.countTokens()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = tokenizer.nextToken();
        }
        // The raw bytes are kept so write can resend them exactly as they arrived.
        return new TokenList(tokens, bytes);
    }

    public static void writeTokens(final String[] tokens, final OutputStream os) throws IOException {
        Assert.notNull(tokens);
        Assert.notNull(os);
        // The tokens are rejoined through toString and encoded with strings[1], matching the
        // decoding in readTokens and readTokenList.
        BytesCodec2.writeBlock(new TokenList(tokens).toString().getBytes(strings[1]), os);
    }

    public TokenList(final String[] tokens) {
        this(tokens, null);
    }

    private TokenList(final String[] tokens, final byte[] data) {
        Assert.notNull(tokens);
        // data is null for lists built from tokens; write uses that to choose between resending
        // bytes and rejoining tokens.
        this.data = data;
        // The array is stored without copying, so later changes to the caller's array show up in
        // this list.
        this.tokens = tokens;
    }

    public String[] getTokens() {
        // Returns a shallow copy, so callers cannot replace entries in the internal array.
        return (String[]) tokens.clone();
    }

    public String toString() {
        StringBuffer sb;
        sb = new StringBuffer();
        for (int i = 0; i < tokens.length; i++) {
            sb.append(tokens[i]);
            if (i < (tokens.length - 1)) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }

    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TokenList)) {
            return false;
        }
        TokenList other = (TokenList) obj;
        // Compared element by element; the raw data is ignored, so a list read from a stream
        // equals a built list with the same tokens.
        return Arrays.equals(tokens, other.tokens);
    }

    public int hashCode() {
        int hash = 0;
        for (int i = 0; i < tokens.length; i++) {
            // Depends only on the tokens, consistent with equals; for ["a","b"] the result is
            // 0*39+97=97, then 97*39+98=3881.
            hash = hash * 39 + tokens[i].hashCode();
        }
        return hash;
    }

    public int compareTo(final Object o) {
        TokenList other = (TokenList) o;
        // The lists are ordered by their joined text; an argument that is not a TokenList throws
        // ClassCastException.
        return toString().compareTo(other.toString());
    }

    public void write(final OutputStream out) throws IOException {
        Assert.notNull(out);
        // Stored bytes take precedence, so a list read from a stream is written back byte for
        // byte.
        if (data != null) {
            BytesCodec2.writeBlock(data, out);
        } else {
            writeTokens(tokens, out);
        }
    }

    public String findFirstCommon(final TokenList tokenList) {
        final List otherTokens;
        otherTokens = Arrays.asList(tokenList.tokens);
        // The search follows this list's order: with this list [x,y] and the other [y,x], x is
        // returned.
        for (int i = 0; i < tokens.length; i++) {
            if (otherTokens.contains(tokens[i])) {
                return tokens[i];
            }
        }
        // Reached when there is no common token, including when either list is empty.
        throw new NoSuchElementException(strings[2]);
    }

    /**
     * Only a one-character input has its char XORed, with 79; other lengths are returned as a
     * copy.
     */
    private static final char[] toXorChars(String str) {
        final char[] chars = str.toCharArray();
        if ((chars.length == 1)) {
            chars[0] ^= 79;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with one of five keys chosen by its index modulo 5; the interned
     * result is returned.
     */
    private static final String decryptString(char[] chars) {
        int i1 = chars.length;
        char[] chars1 = chars;
        int i2 = 0;
        while ((i1 = i1) > i2) {
            label0:
            {
                int i3 = i2 % 5;
                switch ((i3)) {
                    case (0):
                        int i4 = 97;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (1):
                        i4 = 109;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (2):
                        i4 = 24;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (3):
                        i4 = 70;
                        chars1[i2] ^= (char) i4;
                        break;
                    default:
                        i4 = 79;
                        chars1[i2] ^= (char) i4;

                }
            }
            i2++;
        }
        return new String(chars1).intern();
    }
}
