/*
 * Checked exception tied to the Request that failed, with an optional message and cause. Its
 * toString wraps the request between two fixed text parts and then appends Throwable's own text.
 */
package com.elrorio.util.event;

public class EventException extends Exception {

    /**
     * May be null, in which case toString shows null in its place.
     */
    private final Request event;
    /**
     * Filled once in the static block. Index 1 comes before the request in toString and index 0
     * comes after it.
     */
    private static final String[] TO_STRING_PARTS;

    static {
        String[] parts = new String[2];
        parts[0] = decode("");
        parts[1] = decode("");
        TO_STRING_PARTS = parts;
    }

    public EventException(Request event) {
        this(event, null, null);
    }

    public EventException(Request event, String message) {
        this(event, message, null);
    }

    public EventException(Request event, String message, Throwable cause) {
        super(message, cause);
        this.event = event;
    }

    public EventException(Request event, Throwable cause) {
        // Uses cause.toString() as the message, so getMessage is non-null whenever a cause is
        // given; a null cause gives a null message.
        this(event, cause != null ? cause.toString() : null, cause);
    }

    public Request getEvent() {
        return event;
    }

    @Override
    public String toString() {
        // super.toString is Throwable's class name and message, not this override, so the call
        // does not recurse.
        return TO_STRING_PARTS[1] +
                event +
                TO_STRING_PARTS[0] + super.toString();
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // Same per-char XOR scheme as the other decode methods in this package, but with its own
        // five key values.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
