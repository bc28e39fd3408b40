/*
 * Models an event that carries only a name; accept passes it to EventVisitor.visitNamedEvent, and
 * toString prints a fixed prefix followed by the name. The prefix is built once at class load by
 * toXorChars and then decode, which rewrite one char array in place.
 */
package com.elrorio;

public class NamedEvent extends BaseEvent {
    private String name;
    private static final String prefix = decode(toXorChars(""));

    public NamedEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void accept(EventVisitor v) {
        // A null visitor is skipped without an error.
        if (v != null)
            v.visitNamedEvent(this);
    }

    public String toString() {
        // A null name is appended as the text "null" by StringBuffer.
        return new StringBuffer().append(prefix).append(name).toString();
    }

    private static char[] toXorChars(String str) {
        char[] ca = str.toCharArray();
        // Only a one-character argument is changed, by XOR with 0x3a.
        if (ca.length == 1) {
            ca[0] ^= 0x3a;
        }
        return ca;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] ca) {
        int caLen = ca.length;
        char[] result = ca;

        for (int i = 0; i < caLen; i++) {
            char c = result[i];
            int mask;
            // The mask depends on the position modulo 5 (102, 31, 58, 102, 58), so index 6 uses 6
            // % 5 = 1, which is mask 31; the argument array is changed in place.
            switch (i%5) {
                case 0:
                    mask = 102;
                    break;
                case 1:
                    mask = 31;
                    break;
                case 2:
                    mask = 58;
                    break;
                case 3:
                    mask = 102;
                    break;
                default:
                    mask = 58;
                    break;
            }
            result[i] = (char)(c ^ mask);
        }

        return new String(result).intern();
    }
}
