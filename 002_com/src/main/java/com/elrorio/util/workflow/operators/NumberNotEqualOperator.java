package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

public final class NumberNotEqualOperator implements BinaryOperator {
    private static final String label;

    public Object apply(Object operandA, Object operandB) {
        if (operandA == null || operandB == null) {
            return Boolean.FALSE;
        }

        if (((Number)operandA).longValue() == ((Number)operandB).longValue()) {
            return Boolean.FALSE;
        } else {
            return Boolean.TRUE;
        }
    }

    public String toString() {
        return label;
    }

    private static char[] toCharKey(String key) {
        char[] temp = key.toCharArray();
        if(temp.length == 1)
            temp[0] ^= '\u0006';
        return temp;
    }

    // XORs the buffer with a repeating five-character key
    private static String decode(char[] buffer) {
        int len = buffer.length;
        for(int i = 0; i < len; i++) {
            buffer[i] ^= (char) (switch (i % 5) {
                case 0 -> '(';
                case 1 -> '\016';
                case 2 -> 'V';
                case 3 -> ']';
                default -> '\006';
            });
        }

        return new String(buffer).intern();
    }

    static {
        label = decode(NumberNotEqualOperator.toCharKey(""));
    }
}
