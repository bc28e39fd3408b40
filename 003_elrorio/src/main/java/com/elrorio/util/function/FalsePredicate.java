/*
 * Predicate that returns false for any value, including null.
 */
package com.elrorio.util.function;

public class FalsePredicate<T> extends Predicate<T> {

    @Override
    public boolean test(Object v) {
        return false;
    }
}
