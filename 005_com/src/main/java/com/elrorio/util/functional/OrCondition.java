/*
 * Combines conditions with logical OR in one flat list; evaluate runs them in insertion order and
 * stops at the first true one.
 */
package com.elrorio.util.functional;

import java.util.LinkedList;
import java.util.List;

public class OrCondition extends BooleanCondition {
    private List<BooleanCondition> conditions = new LinkedList<BooleanCondition>();

    public OrCondition(BooleanCondition first, BooleanCondition second) {
        addCondition(first);
        addCondition(second);
    }

    @Override
    public boolean evaluate() {
        for (BooleanCondition condition : conditions)
            if (condition.evaluate())
                return true;
        return false;
    }

    /**
     * An OrCondition operand contributes its list contents, so chained or calls end with one level
     * of three or more conditions.
     */
    private void addCondition(BooleanCondition condition) {
        if (condition instanceof OrCondition)
            conditions.addAll(((OrCondition) condition).conditions);
        else
            conditions.add(condition);
    }

}
