/*
 * Tests one field against one value with its own fixed suffix. Storing the value and binding it
 * into one slot with the field's type come from TerminalCriterion; this class adds only the text,
 * which is the field name followed by a suffix computed once when the class loads.
 */
package com.elrorio.util.sql.criterions;

import com.elrorio.util.sql.Field;

public class GreaterOrEqualCriterion extends TerminalCriterion{

    private static final String suffix = decodeString(decodeChars(""));

    public GreaterOrEqualCriterion(Field field, Object value) {
        super(field, value);
    }

    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        // Reads the protected field from TerminalCriterion; the value is bound only by the
        // inherited addTo.
        stringBuffer.append(field.getName());
        stringBuffer.append(suffix);

        return stringBuffer.toString();
    }

    private static char[] decodeChars(String s) {
        char[] stringChars = s.toCharArray();
        // Only a one-character input is altered, by XOR with 31; any other length passes through
        // unchanged.
        if (stringChars.length == 1) stringChars[0] = (char) (31 ^ stringChars[0]);
        return stringChars;
    }

    private static String decodeString(char[] stringChars) {
        char[] charSequence = stringChars;
        stringChars = new char[(charSequence = charSequence).length];
        for (int i = 0; charSequence.length > i; i++) {
            int short1;
            char cj = charSequence[i];
            // The key is picked by index modulo 5, so index 1 uses 30, and index 6 (6 % 5 = 1)
            // uses 30 again.
            switch (i % 5) {

                case 0: // '\0'
                    short1 = 61;
                    break;

                case 1: // '\001'
                    short1 = 30;
                    break;

                case 2: // '\002'
                    short1 = 73;
                    break;

                case 3: // '\003'
                    short1 = 54;
                    break;

                default:
                    short1 = 31;
                    break;
            }
            char ck = (char)(cj ^ (char)short1);
            stringChars[i] = ck;
        }

        return (new String(stringChars)).intern();
    }
}
