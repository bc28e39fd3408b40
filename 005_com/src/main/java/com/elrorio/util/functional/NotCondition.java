/*
 * Inverts a wrapped condition's result, evaluating it afresh on every call.
 */
package com.elrorio.util.functional;

public class NotCondition extends BooleanCondition {
    private BooleanCondition condition;

    public NotCondition(BooleanCondition condition) {
        this.condition = condition;
    }

    @Override
    public boolean evaluate() {
        return !condition.evaluate();
    }
}
