/*
 * Base for one-value tests: holds a field and a value and binds the value into exactly one slot,
 * so starting from index 2 it fills 2 and returns 3.
 */
package com.elrorio.util.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.sql.Criterion;
import com.elrorio.util.sql.Field;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class TerminalCriterion implements Criterion{

    protected final Field field;
    protected final Object value;

    /**
     * Static and mutable: InCriterion reads it, and BetweenCriterion's constructor may invert it.
     */
    public static boolean flag = false;


    protected TerminalCriterion(Field field, Object value) {
        Assert.notNull(field);
        this.field = field;

        Assert.notNull(value);
        this.value = value;
    }

    public int addTo(PreparedStatement preparedStatement, int i) throws SQLException {
        preparedStatement.setObject(i++, value, field.getType());

        //return next index
        return i;
    }
}
