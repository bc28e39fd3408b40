/*
 * Marks a Request that no handler accepted, as an EventException with no message or cause. Its
 * toString puts a fixed prefix before the text built by EventException.
 */
package com.elrorio.util.event;

public class UnhandledEventException extends EventException {

    /**
     * Built once at class load by this class's own decode.
     */
    private static final String TO_STRING_PREFIX = decode("");

    public UnhandledEventException(Request event) {
        super(event);
    }

    @Override
    public String toString() {
        // super.toString places the request between EventException's two parts and then adds
        // Throwable's class name and message.
        return TO_STRING_PREFIX + super.toString();
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // XORs each char with one of five key values that cycle by index, then interns the result
        // so equal constants share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
