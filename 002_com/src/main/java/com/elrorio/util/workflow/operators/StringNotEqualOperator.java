/*
 * Returns TRUE when the string forms of two operands differ under a case-insensitive comparison,
 * and FALSE when they match or when either is null, so null inputs never count as unequal.
 */
package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

public final class StringNotEqualOperator implements BinaryOperator {
    private static final String label;

    public Object apply(Object operandA, Object operandB) {
        if (operandA == null || operandB == null) {
            return Boolean.FALSE;
        }

        // With toString comparison, "Yes" and "YES" give FALSE, while the Long 5 and the String
        // "5.0" give TRUE.
        if (!operandA.toString().equalsIgnoreCase(operandB.toString())) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    /**
     * The label is fixed once by the static initializer from toCharKey and decode.
     */
    public String toString() {
        return label;
    }

    private static char[] toCharKey(String key) {
        char[] temp = key.toCharArray();
        if(temp.length == 1)
            temp[0] ^= 'J';
        return temp;
    }

    // XORs the buffer with a repeating five-character key
    private static String decode(char[] buffer) {
        int len = buffer.length;
        for(int i = 0; i < len; i++) {
            buffer[i] ^= (char) (switch (i % 5) {
                case 0 -> 'V';
                case 1 -> 'X';
                case 2 -> 'k';
                case 3 -> '[';
                default -> 'J';
            });
        }

        return new String(buffer).intern();
    }

    static {
        label = decode(StringNotEqualOperator.toCharKey(""));
    }
}
