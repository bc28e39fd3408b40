/*
 * Tests whether the text of the first operand fails to fully match the regular expression given by
 * the second operand, returning a Boolean. A null operand yields FALSE rather than TRUE, so on
 * nulls this is not the plain negation of a match test. The label returned by toString is built
 * once in the static initializer through toCharKey and decode.
 */
package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NumberNotMatchOperator implements BinaryOperator {
    private static final String label;

    public Object apply(Object operandA, Object operandB) {
        if (operandA == null || operandB == null) {
            return Boolean.FALSE;
        }

        // The pattern is compiled on every call, and an invalid expression throws
        // PatternSyntaxException to the caller.
        Pattern pattern = Pattern.compile(operandB.toString());
        Matcher matcher = pattern.matcher(operandA.toString());
        if (matcher.matches()) {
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
            temp[0] ^= '\u0033';
        return temp;
    }

    // XORs the buffer with a repeating five-character key
    private static String decode(char[] buffer) {
        int len = buffer.length;
        for(int i = 0; i < len; i++) {
            buffer[i] ^= (char) (switch (i % 5) {
                case 0 -> 'b';
                case 1 -> '~';
                case 2 -> 'p';
                case 3 -> '\023';
                default -> '\063';
            });
        }

        return new String(buffer).intern();
    }

    static {
        label = decode(NumberNotMatchOperator.toCharKey(""));
    }
}
