/*
 * Combines conditions with logical AND in one flat list; evaluate runs them in insertion order and
 * stops at the first false one.
 */
package com.elrorio.util.functional;

import java.util.LinkedList;
import java.util.List;

public class AndCondition extends BooleanCondition {
    private List<BooleanCondition> conditions = new LinkedList<BooleanCondition>();

    public AndCondition(BooleanCondition first, BooleanCondition second) {
        addCondition(first);
        addCondition(second);
    }

    @Override
    public boolean evaluate() {
        for (BooleanCondition condition : conditions)
            if (!condition.evaluate())
                return false;
        return true;
    }

    /**
     * An AndCondition operand contributes its list contents, so chained and calls end with one
     * level of three or more conditions.
     */
    private void addCondition(BooleanCondition condition) {
        if (condition instanceof AndCondition)
            conditions.addAll(((AndCondition) condition).conditions);
        else
            conditions.add(condition);
    }

}
