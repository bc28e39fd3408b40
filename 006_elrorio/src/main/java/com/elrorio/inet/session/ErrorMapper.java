/*
 * Converts protocol reply codes into ErrorBase exceptions. Codes 2 and 3 become QuotedText and
 * PathEntry built from the caller's context, and codes 1, 4, 5, 7 and 8 get fixed messages from a
 * table built once at class load. Any other code falls back to a message or to the context.
 * fromConnectionError takes the code from a MessagePair and keeps that pair as the cause, while
 * fromResponse takes a ReplyCode directly and attaches no cause.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.ReplyCode;

public class ErrorMapper {
    private static final String[] STRINGS;

    /**
     * Private, so the class is used only through its static methods.
     */
    private ErrorMapper() {
    }

    public static ErrorBase fromConnectionError(MessagePair error, String context) {
        // The code is read from the pair's second element, which must be a ReplyCode.
        int code = ((ReplyCode) error.getSecond()).getCode();
        switch (code) {
            case 2:
                return new QuotedText(context);

            case 3:
                return new PathEntry(context);

            case 4:
                return new ErrorBase(STRINGS[0], error);

            case 1:
                return new ErrorBase(STRINGS[3], error);

            case 5:
                return new ErrorBase(STRINGS[2], error);

            case 7:
                return new ErrorBase(STRINGS[1], error);

            case 8:
                return new ErrorBase(STRINGS[4], error);

            // Unmapped codes prefer the pair's own message and use STRINGS[0] only when that
            // message is null.
            default:
                if (error.getMessage() != null) {
                    return new ErrorBase(error.getMessage(), error);
                }
                return new ErrorBase(STRINGS[0], error);
        }
    }

    public static ErrorBase fromResponse(ReplyCode replyCode, String context) {
        switch (replyCode.getCode()) {
            case 2:
                // A null context falls back to a fixed message, so QuotedText is never built from
                // null here.
                return context != null ? new QuotedText(context) : new QuotedText(STRINGS[6]);

            case 3:
                return context != null ? new PathEntry(context) : new PathEntry(STRINGS[5]);

            case 4:
                return new ErrorBase(STRINGS[0]);

            case 1:
                return new ErrorBase(STRINGS[3]);

            case 5:
                return new ErrorBase(STRINGS[2]);

            case 7:
                return new ErrorBase(STRINGS[1]);

            case 8:
                return new ErrorBase(STRINGS[4]);

            default:
                // Unmapped codes reuse the context as the message; for example, code 6 with
                // context "a.txt" yields ErrorBase("a.txt").
                return context != null ? new ErrorBase(context) : new ErrorBase(STRINGS[0]);
        }
    }

    // decoding of the obfuscated string constants

    private static char[] toScrambledChars(String s) {
        // Only a one-character input has its character XORed with 75 before unscramble; inputs of
        // any other length pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 75;
        }
        return chars;
    }

    private static String unscramble(char[] array) {
        for (int x = 0, n = array.length; x < n; ++x) {
            // Each character is XORed with a key chosen by its index modulo 5, so the five keys
            // repeat along the string.
            array[x] ^= (char) (x % 5 == 0 ? 2 : x % 5 == 1 ? 15 : x % 5 == 2 ? 33 : x % 5 == 3 ? 80 :
                    75);
        }
        // Interning lets equal strings share one instance.
        return new String(array).intern();
    }

    static {
        STRINGS = new String[7];
        STRINGS[0] = unscramble(toScrambledChars(""));
        STRINGS[1] = unscramble(toScrambledChars(""));
        STRINGS[2] = unscramble(toScrambledChars(""));
        STRINGS[3] = unscramble(toScrambledChars(""));
        STRINGS[4] = unscramble(toScrambledChars(""));
        STRINGS[5] = unscramble(toScrambledChars(""));
        STRINGS[6] = unscramble(toScrambledChars(""));
    }
}
