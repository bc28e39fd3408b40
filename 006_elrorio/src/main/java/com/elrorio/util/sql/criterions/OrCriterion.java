/*
 * Combines two criteria into one: toString writes the left text, a separator, then the right text,
 * and addTo binds the left parameters before the right ones so that placeholders line up with the
 * text.
 */
package com.elrorio.util.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.sql.Criterion;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class OrCriterion implements Criterion{

    private final Criterion leftCriterion;
    private final Criterion rightCriterion;

    /**
     * Computed once at class load through decodeChars and then decodeString.
     */
    private static final String separator = decodeString(decodeChars(""));

    public OrCriterion(Criterion leftCriterion, Criterion rightCriterion){
        Assert.notNull(leftCriterion);
        this.leftCriterion = leftCriterion;

        Assert.notNull(rightCriterion);
        this.rightCriterion = rightCriterion;
    }

    /**
     * The right side starts at the index the left returns. For example, with flag false, a
     * two-value InCriterion on the left and an EqualCriterion on the right, started at 1, bind 1
     * and 2, then 3, and return 4.
     */
    public int addTo(PreparedStatement preparedStatement, int i) throws SQLException {
        //return next index
        return rightCriterion.addTo(preparedStatement, leftCriterion.addTo(preparedStatement, i));
    }

    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("");

        // append(Object) uses the child's toString, so nested And and Or criteria render
        // recursively.
        stringBuffer.append(leftCriterion);

        stringBuffer.append(separator);

        stringBuffer.append(rightCriterion);

        stringBuffer.append("");
        return stringBuffer.toString();
    }

    private static char[] decodeChars(String s) {
        char[] stringChars = s.toCharArray();
        // Only an input of exactly one character is changed, by XOR with 30; any other length
        // passes through.
        if (stringChars.length == 1) stringChars[0] = (char) (30 ^ stringChars[0]);
        return stringChars;
    }

    private static String decodeString(char[] stringChars) {
        char[] charSequence = stringChars;
        stringChars = new char[(charSequence = charSequence).length];
        for (int i = 0; charSequence.length > i; i++) {
            int short1;
            char cj = charSequence[i];
            // Each character is XORed with a key chosen by position modulo 5, so index 6 gives 6 %
            // 5 = 1 and uses key 78.
            switch (i % 5) {

                case 0: // '\0'
                    short1 = 104;
                    break;

                case 1: // '\001'
                    short1 = 78;
                    break;

                case 2: // '\002'
                    short1 = 12;
                    break;

                case 3: // '\003'
                    short1 = 3;
                    break;

                default:
                    short1 = 30;
                    break;
            }
            char ck = (char)(cj ^ (char)short1);
            stringChars[i] = ck;
        }

        return (new String(stringChars)).intern();
    }
}
