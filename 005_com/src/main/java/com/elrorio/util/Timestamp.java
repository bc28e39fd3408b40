/*
 * Records an instant, either read from Clock.now() or given by the caller, in a public final
 * field. elapsed() reports the time since that instant through Clock.elapsed.
 */
package com.elrorio.util;

public class Timestamp {

    // obfuscated text, decoded at class load
    private static final String MESSAGE = decode("");

    public final long timestamp;

    public Timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Timestamp() {
        // Captures the current Clock time at construction, so elapsed() starts near zero.
        this(Clock.now());
    }

    public long elapsed() {
        return Clock.elapsed(timestamp);
    }

    @Override
    public String toString() {
        return MESSAGE + timestamp +
                '}';
    }

    /**
     * XORs each character with a key picked by index modulo 5 and interns the result; it runs once
     * at class load to fill MESSAGE for toString.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
