/*
 * A checked exception that carries a Request as its error code next to the usual message and
 * cause. wrap avoids nesting one CodedException in another by returning an existing one unchanged.
 * Otherwise it builds a new one whose message is the cause's toString. toString places the error
 * code and two decoded strings before the standard Throwable text.
 */
package com.elrorio.util.exception;

public class CodedException extends Exception {

    /**
     * No constructor checks this, so it may be null.
     */
    private final Request errorCode;
    private static final String[] strings;

    public static CodedException wrap(Request errorCode, Throwable throwable) {
        // The errorCode argument is then ignored, and the original exception keeps its own code.
        if (throwable instanceof CodedException) {
            return (CodedException) throwable;
        }
        return new CodedException(errorCode, throwable);
    }

    public CodedException(Request errorCode) {
        this(errorCode, null, null);
    }

    public CodedException(Request errorCode, String message) {
        this(errorCode, message, null);
    }

    public CodedException(Request errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public CodedException(Request errorCode, Throwable cause) {
        // A null cause gives a null message instead of the text "null".
        this(errorCode, cause != null ? cause.toString() : null, cause);
    }

    public Request getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // Order is strings[1], the code, strings[0], then the Throwable text; a null code prints
        // as "null".
        return strings[1] + errorCode + strings[0] + super.toString();
    }

    static {
        strings = new String[]{decode(""), decode("")};
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 40;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 81;
                    break;
                default:
                    mask = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
