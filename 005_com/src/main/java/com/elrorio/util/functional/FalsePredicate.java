/*
 * Predicate that rejects every input, null included.
 */
package com.elrorio.util.functional;

public class FalsePredicate<T> extends Predicate<T> {
    @Override
    public boolean test(Object t) {
        return false;
    }
}
