/*
 * Expression that returns its stored value whatever the context holds.
 */
package com.elrorio.util.workflow;

/** A constant of a workflow condition. */
public class ConstantExpression implements Expression {

    private Object value;

    public ConstantExpression() {
    }

    public ConstantExpression(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object compute(Context context) {
        return value;
    }

    public String toString() {
        // Strings print in single quotes, so "abc" shows as 'abc', while 10 shows as 10 and null
        // as null.
        return value instanceof String ? "'" + value + "'" : String.valueOf(value);
    }
}
