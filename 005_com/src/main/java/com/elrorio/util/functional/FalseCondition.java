package com.elrorio.util.functional;

/**
 * The condition that never holds ({@link BooleanCondition#FALSE}).
 */
public class FalseCondition extends BooleanCondition {

    @Override
    public boolean evaluate() {
        // A fixed result that needs no state and has no side effects.
        return false;
    }
}
