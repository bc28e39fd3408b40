/*
 * Predicate that returns true for any value, including null.
 */
package com.elrorio.util.function;

public class TruePredicate<T> extends Predicate<T> {

    @Override
    public boolean test(Object v) {
        return true;
    }
}
