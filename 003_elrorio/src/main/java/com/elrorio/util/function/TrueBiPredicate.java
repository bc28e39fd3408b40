/*
 * BiPredicate that accepts every pair of arguments, nulls included.
 */
package com.elrorio.util.function;

public class TrueBiPredicate<T, U> extends BiPredicate<T, U> {

    @Override
    public boolean test(T obj1, U obj2) {
        return true;
    }
}
