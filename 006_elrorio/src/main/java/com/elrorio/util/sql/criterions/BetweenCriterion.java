/*
 * Renders a range test on one field as the field name followed by a fixed suffix, and binds two
 * parameters: the lower bound, then the upper bound. Its constructor also reads the shared static
 * TerminalCriterion.flag and may invert it depending on Event.flag. Creating one can therefore
 * change how every InCriterion binds and renders afterwards.
 */
package com.elrorio.util.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.sql.Criterion;
import com.elrorio.util.sql.Field;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class BetweenCriterion implements Criterion{

    private final Field field;
    private final Object lowerBound;
    private final Object upperBound;

    private static final String suffix = decodeString(decodeChars(""));

    public BetweenCriterion(Field field, Object lowerBound, Object upperBound) {
        // The flag is captured before the asserts run. If Event.flag is true, the stored flag
        // becomes its negation; otherwise it is left unchanged.
        boolean flag = TerminalCriterion.flag;
        Assert.notNull(field);
        this.field = field;

        Assert.notNull(lowerBound);
        this.lowerBound = lowerBound;

        Assert.notNull(upperBound);
        this.upperBound = upperBound;

        if (Event.flag) {
            TerminalCriterion.flag = !flag;
        }
    }

    /**
     * Takes two slots: starting at 3, it binds the lower bound to 3 and the upper bound to 4, then
     * returns 5. Unlike TerminalCriterion, it passes no target SQL type to setObject.
     */
    public int addTo(PreparedStatement preparedStatement, int i) throws SQLException {
        preparedStatement.setObject(i++, lowerBound);
        preparedStatement.setObject(i++, upperBound);

        //return next index
        return i;
    }

    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(field.getName());
        stringBuffer.append(suffix);

        return stringBuffer.toString();
    }

    private static char[] decodeChars(String s) {
        char[] stringChars = s.toCharArray();
        // Only a one-character input is changed, by XOR with 80; any other length is returned
        // untouched.
        if (stringChars.length == 1) stringChars[0] = (char) (80 ^ stringChars[0]);
        return stringChars;
    }

    private static String decodeString(char[] stringChars) {
        char[] charSequence = stringChars;
        stringChars = new char[(charSequence = charSequence).length];
        for (int i = 0; charSequence.length > i; i++) {
            int short1;
            char cj = charSequence[i];
            // The key cycles by position modulo 5, so index 4 uses the default key 80 and index 5
            // starts over at 54.
            switch (i % 5) {

                case 0: // '\0'
                    short1 = 54;
                    break;

                case 1: // '\001'
                    short1 = 49;
                    break;

                case 2: // '\002'
                    short1 = 32;
                    break;

                case 3: // '\003'
                    short1 = 118;
                    break;

                default:
                    short1 = 80;
                    break;
            }
            char ck = (char)(cj ^ (char)short1);
            stringChars[i] = ck;
        }

        return (new String(stringChars)).intern();
    }
}
