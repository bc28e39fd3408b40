/*
 * Names a user-interface kind through a type string, with two shared constants built from decoded
 * literals. The two query methods compare this token's string with a constant's. Any UiToken
 * carrying an equal string therefore matches, not only the constant itself.
 */
package com.elrorio.inet.mft.transport.web.tokens;

public class UiToken implements Token {
    public static final UiToken APPLET = new UiToken(decode(toXorChars("")));
    public static final UiToken HTML = new UiToken(decode(toXorChars("")));

    private String type;

    public UiToken(String type) {
        this.type = type;
    }

    public boolean isHtmlUi() {
        // Calls equals on the constant's string, so a token built with a null type returns false
        // rather than throwing.
        return HTML.type.equals(type);
    }

    public boolean isAppletUi() {
        return APPLET.type.equals(type);
    }

    // first pass of the string literal decoding
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // For a one-char array only, XORs the char with 6 ahead of decode's own pass.
        switch (chars.length == 1 ? (short) 0 : (short) 1) {
        case 0:
            chars[0] ^= 6;
            break;
        }
        return chars;
    }

    // XORs each char with a key that repeats every five positions
    private static String decode(char[] chars) {
        int i = 0;
        for (int length = chars.length; length > i; i++) {
            // The per-position key cycles 61, 9, 58, 73, 6 for i % 5 equal to 0 through 4.
            chars[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 6 : 73 : 58 : 9 : 61;
        }
        return new String(chars).intern();
    }
}
