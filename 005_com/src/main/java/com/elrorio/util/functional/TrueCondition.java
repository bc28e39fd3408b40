package com.elrorio.util.functional;

/**
 * The condition that always holds ({@link BooleanCondition#TRUE}).
 */
public class TrueCondition extends BooleanCondition {

    @Override
    public boolean evaluate() {
        // A fixed result that needs no state and has no side effects.
        return true;
    }
}
