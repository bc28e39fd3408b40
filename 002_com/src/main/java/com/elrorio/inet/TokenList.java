/*
 * Holds an ordered list of string tokens and moves it to and from streams as one BlockIO block.
 * Tokens are split and joined on a fixed separator, using a charset name from the static table. A
 * list read from a stream keeps its raw block, so writeTo can send back exactly the bytes it
 * received; a list built from tokens is joined and encoded when written. Equality and hashing
 * depend only on the tokens, and firstCommonToken returns the first of this list's tokens that the
 * other list also contains.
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
  private static final String terminator;
  private final byte[] rawBytes;
  private String[] tokens;

  public static byte[] readBytes(InputStream inputstream) throws IOException {
    // This uses BlockIO.readBytes, while readTokens and read use readBlock, so each reader must be
    // paired with its matching writer.
    return BlockIO.readBytes(inputstream);
  }

  public static void writeBytes(byte[] data, OutputStream outputstream) throws IOException {
    BlockIO.writeBytes(data, outputstream);
  }

  public static byte[] encodeTokens(String[] tokens) {
    StringBuffer tokenBuffer = new StringBuffer();
    // Uses the charset in strings[1], as decodeToString does, while the block methods use
    // strings[0]. Bytes from encodeTokens therefore belong with splitTokens.
    String binaryName = strings[1];

    for (int i = 0; i < tokens.length; i++) {
      // The separator goes only between tokens, never at the start or end.
      if (i > 0) tokenBuffer.append(separator);
      tokenBuffer.append(tokens[i]);
    }
    return StringTools.encode(tokenBuffer.toString(), binaryName);
  }

  public static String[] splitTokens(byte[] data) {
    String text = decodeToString(data);
    return StringTools.split(text, separator, false);
  }

  public static String decodeToString(byte[] data) {
    return StringTools.decode(data, strings[1]);
  }

  public static String[] readTokens(InputStream stream) throws IOException {
    byte[] bytes = BlockIO.readBlock(stream);
    String tokenString = new String(bytes, strings[0]);
    // StringTokenizer treats each char of the separator as a delimiter and drops empty tokens, so
    // adjacent separators produce no empty entry.
    StringTokenizer tokenizer = new StringTokenizer(tokenString, separator);
    String[] tokens = new String[tokenizer.countTokens()];

    for (int i = 0; i < tokens.length; i++) {
      tokens[i] = tokenizer.nextToken();
    }
    return tokens;
  }

  public static TokenList read(InputStream infile) throws IOException {
    byte[] bytes = BlockIO.readBlock(infile);
    StringTokenizer tokenizer = new StringTokenizer(new String(bytes, strings[0]), separator);
    String[] tokens = new String[tokenizer.countTokens()];

    for (int i = 0; i < tokens.length; i++) {
      tokens[i] = tokenizer.nextToken();
    }
    // The raw block is kept so writeTo can write it back unchanged.
    return new TokenList(tokens, bytes);
  }

  public static void writeTokens(String[] tokens, OutputStream stream) throws IOException {
    Assert.notNull(tokens);
    Assert.notNull(stream);
    // Goes through toString, so the written text uses the same join as toString.
    BlockIO.writeBlock(new TokenList(tokens).toString().getBytes(strings[0]), stream);
  }

  public TokenList(String[] tokens) {
    this(tokens, null);
  }

  private TokenList(String[] tokens, byte[] bytes) {
    // The token array is kept by reference, not copied.
    Assert.notNull(tokens);

    rawBytes = bytes;
    this.tokens = tokens;
  }

  public String[] toArray() {
    // Returns a copy, so callers cannot change the internal tokens.
    return (String[]) tokens.clone();
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();

    for (int i = 0; i < tokens.length; i++) {
      buf.append(tokens[i]);
      if (i < tokens.length - 1) {
        buf.append(separator);
      }
    }
    return buf.toString();
  }

  public boolean equals(Object rhs) {
    if (this == rhs) {
      return true;
    }
    if (!(rhs instanceof TokenList)) {
      return false;
    }
    TokenList _tmpList = (TokenList) rhs;
    // Compares element by element, so order matters. rawBytes is ignored, so a list read from a
    // stream equals a built list with the same tokens.
    return Arrays.equals(tokens, _tmpList.tokens);
  }

  public int hashCode() {
    int hash = 0;

    for (int i = 0; i < tokens.length; i++) {
      // For tokens "a" and "b", the hash is 97 * 39 + 98 = 3881. A null token throws
      // NullPointerException.
      hash = hash * 39 + tokens[i].hashCode();
    }
    return hash;
  }

  public int compareTo(Object o) {
    TokenList tl = (TokenList) o;
    // Compares the joined strings lexicographically. An argument that is not a TokenList throws
    // ClassCastException.
    return toString().compareTo(tl.toString());
  }

  public void writeTo(OutputStream outputstream) throws IOException {
    Assert.notNull(outputstream);

    // Raw bytes from read take priority over rejoining the tokens.
    if (rawBytes != null) {
      BlockIO.writeBlock(rawBytes, outputstream);
    } else {
      writeTokens(tokens, outputstream);
    }
  }

  public String firstCommonToken(TokenList tokenlist) {
    // This list's order decides the result and the argument's order does not: for [a, b, c]
    // against [c, b] the result is "b". If no token is shared, NoSuchElementException is thrown.
    List _tmpList = Arrays.asList(tokenlist.tokens);

    for (int i = 0; i < tokens.length; i++) {
      String token = tokens[i];
      if (_tmpList.contains(token)) {
        return token;
      }
    }
    throw new NoSuchElementException(strings[2]);
  }

  private static final String[] strings;

  private static char[] toCharArrayXor(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ (char) '/');
    }
    return chars;
  }

  private static String xorToString(char[] s) {
    for (int i = 0, xorLength = s.length; i < xorLength; i++) {
      s[i] = (char) (s[i] ^ "Z\026_x/".charAt(i % 5));
    }
    return new String(s).intern();
  }

  static {
    strings = new String[]{
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor(""))
    };
    separator = "";
    terminator = "";
  }
}
