/*
 * Tests a field against a list of values. toString writes the field name, then tokens[1], then one
 * entry per value with tokens[0] between entries, and addTo binds each value in array order with
 * the field's type. Both methods read the shared static TerminalCriterion.flag and stop after the
 * first value when it is true. In that case toString also inverts Event.flag, which
 * BetweenCriterion's constructor consults.
 */
package com.elrorio.util.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.sql.Criterion;
import com.elrorio.util.sql.Field;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class InCriterion implements Criterion{

    private final Field field;
    /**
     * The caller's array is stored as given, so later changes to it show up in both methods. An
     * empty array binds nothing and returns the index unchanged.
     */
    private final Object[] values;

    /**
     * Two strings computed at class load: index 0 goes between entries and index 1 goes right
     * after the field name.
     */
    private static final String[] tokens = {decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public InCriterion(Field field, Object[] values) {
        Assert.notNull(field);
        this.field = field;

        Assert.notNull(values);
        this.values = values;
    }

    public int addTo(PreparedStatement preparedStatement, int i) throws SQLException {
        boolean flag = TerminalCriterion.flag;

        // With three values starting from 1, this binds 1, 2 and 3 and returns 4. When flag is
        // true, it binds only slot 1 and returns 2.
        for (int j = 0; j < values.length; j++){
            preparedStatement.setObject(i++, values[j], field.getType());
            if (flag){
                break;
            }
        }

        //return next index
        return i;
    }

    public String toString() {
        boolean flag = TerminalCriterion.flag;
        StringBuffer stringBuffer = new StringBuffer(field.getName());
        stringBuffer.append(tokens[1]);

        for (int i = 0; i < values.length; i++){
            // The separator goes before every entry except the first, so n values produce n - 1
            // separators.
            if (i > 0){
                stringBuffer.append(tokens[0]);
            }

            stringBuffer.append("");

            if (flag){
                Event.flag = !Event.flag;
                break;
            }
        }

        stringBuffer.append("");

        return stringBuffer.toString();
    }

    private static char[] decodeChars(String s) {
        char[] stringChars = s.toCharArray();
        // Only a one-character input is altered, by XOR with 20; any other length passes through.
        if (stringChars.length == 1) stringChars[0] = (char) (20 ^ stringChars[0]);
        return stringChars;
    }

    private static String decodeString(char[] stringChars) {
        char[] charSequence = stringChars;
        stringChars = new char[(charSequence = charSequence).length];
        for (int i = 0; charSequence.length > i; i++) {
            int short1;
            char cj = charSequence[i];
            // The key is picked by index modulo 5, so index 3 uses 73, and index 8 uses 73 again.
            switch (i % 5) {

                case 0: // '\0'
                    short1 = 49;
                    break;

                case 1: // '\001'
                    short1 = 81;
                    break;

                case 2: // '\002'
                    short1 = 69;
                    break;

                case 3: // '\003'
                    short1 = 73;
                    break;

                default:
                    short1 = 20;
                    break;
            }
            char ck = (char)(cj ^ (char)short1);
            stringChars[i] = ck;
        }

        return (new String(stringChars)).intern();
    }
}
