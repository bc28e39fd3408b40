/*
 * Null-safe equality test: two nulls match, a null first argument matches nothing else, and
 * otherwise obj1.equals(obj2) decides.
 */
package com.elrorio.util.function;

public class EqualsBiPredicate<F, S> extends BiPredicate<F, S> {

    @Override
    public boolean test(F obj1, S obj2) {
        if (obj1 == null) {
            return obj2 == null;
        }
        return obj1.equals(obj2);
    }
}
