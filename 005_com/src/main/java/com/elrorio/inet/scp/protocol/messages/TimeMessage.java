/*
 * Immutable message holding two long time values, a modification date and an access time, each set
 * once in the constructor without checks. A static initializer builds the two labels that toString
 * joins with both values and a closing brace.
 */
package com.elrorio.inet.scp.protocol.messages;

public class TimeMessage extends Message {

    public final long modificationDate;
    public final long accessTime;
    private static final String[] STRINGS;

    // decodes the obfuscated string constants
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        // Each entry is transformed on its own, and the character index restarts at zero for every
        // entry, so the key cycle starts fresh per string.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key depends on position mod 5: index 7 gives 7 % 5 = 2, so key 19.
                switch (i % 5) {
                    case 0:
                        key = 74;
                        break;
                    case 1:
                        key = 92;
                        break;
                    case 2:
                        key = 19;
                        break;
                    case 3:
                        key = 3;
                        break;
                    default:
                        key = 11;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    public TimeMessage(long modificationDate, long accessTime) {
        this.modificationDate = modificationDate;
        this.accessTime = accessTime;
    }

    @Override
    public String toString() {
        // Label index 1 precedes modificationDate and index 0 precedes accessTime, so the array
        // order differs from the print order.
        return STRINGS[1] + modificationDate +
            STRINGS[0] + accessTime +
        '}';
    }
}
