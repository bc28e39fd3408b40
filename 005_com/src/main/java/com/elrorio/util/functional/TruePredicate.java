/*
 * Predicate that accepts every input, null included.
 */
package com.elrorio.util.functional;

public class TruePredicate<T> extends Predicate<T> {
    @Override
    public boolean test(Object t) {
        return true;
    }
}
