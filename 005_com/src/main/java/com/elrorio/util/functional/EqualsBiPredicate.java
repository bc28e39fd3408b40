/*
 * Null-safe equality test: null matches only null, and otherwise the first value's equals decides.
 */
package com.elrorio.util.functional;

public class EqualsBiPredicate<F, S> extends BiPredicate<F, S> {
    @Override
    public boolean test(F firstValue, S secondValue) {
        if (firstValue == null)
            return secondValue == null;
        return firstValue.equals(secondValue);
    }
}
