/*
 * Builds and reads authorization header text that carries a user name and password. format fills
 * one pattern from formatStrings with the two values, Base64-encodes the UTF-8 bytes and wraps the
 * result in a second pattern. parse checks the leading token against formatStrings[0],
 * Base64-decodes the rest and splits it into a Credentials pair. formatStrings is filled once in
 * the static block, and both format and parse index into it.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.util.Base64Format;

import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Formats and parses authorization header text for a user name and password.
 */
public class BasicAuthorizationFormat {

    private static final String[] formatStrings;

    static {
        // Four slots are filled: the first decodeAll call starts at index 0 and returns the next
        // free index, and the second call continues from there.
        String[] values = new String[4];
        int count = decodeAll("", (char) 5, 7, values, 0);
        decodeAll("", '\b', 15, values, count);
        formatStrings = values;
    }

    public static String format(String username, String password) {
        // The pattern receives the username first and the password second, and the text is encoded
        // as UTF-8 before Base64 so that non-ASCII characters survive.
        String authText = String.format(formatStrings[1], username, password);
        String encodedAuthText = Base64Format.formatData(authText.getBytes(StandardCharsets.UTF_8));
        return String.format(formatStrings[2], encodedAuthText);
    }

    public static String format(Credentials credentials) {
        return format(credentials.username, credentials.password);
    }

    public static Credentials parse(String authText) throws Exception {
        // Splitting on a single space means the first token is the authorization type; if the text
        // is empty, next() throws NoSuchElementException before the type check.
        Scanner scanner = new Scanner(authText).useDelimiter(" ");
        String authType = scanner.next();
        // The comparison is exact and case-sensitive; any other type raises an Exception whose
        // message is formatStrings[3].
        if (!formatStrings[0].equals(authType)) {
            throw new Exception(formatStrings[3]);
        }

        // skip consumes the separator left after the type token, and nextLine takes the rest of
        // the line as the encoded data.
        String authData = scanner.skip(" ").nextLine();
        byte[] decodedAuthData = Base64Format.parseData(authData);
        
        String authString = new String(decodedAuthData, StandardCharsets.UTF_8);
        scanner = new Scanner(authString).useDelimiter("");
        // The first token becomes the username and everything after it on that line becomes the
        // password.
        final String username = scanner.next();
        final String password = scanner.skip("").nextLine();

        return new Credentials(username, password);
    }

    private BasicAuthorizationFormat() { }

    // Splits packed text into length-prefixed pieces and decodes each into values, starting at index count.
    private static int decodeAll(String packed, char firstLength, int key, String[] values, int count) {
        int position = 0;
        int length = firstLength;
        while (true) {
            values[count++] = decode(packed.substring(position, Math.min(position + length, packed.length())), key);
            position += length;
            if (position >= packed.length()) {
                return count;
            }
            length = packed.charAt(position++);
        }
    }

    /**
     * Each char is XORed with key ^ mask[i % 7], so the mask repeats every seven chars; because
     * XOR is its own inverse, the same call also reverses the change.
     */
    private static String decode(String text, int key) {
        int[] mask = { 122, 95, 87, 116, 5, 111, 94 };
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
        }
        return new String(chars).intern();
    }

    /**
     * Holds username and password values.
     */
    public static class Credentials {
        
        public final String username;
        public final String password;

        public Credentials(String username, String password) {
            this.username = username;
            this.password = password;
        }
        
    }

}
