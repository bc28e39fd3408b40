/*
 * Fixes the first argument of a BiPredicate to give a one-argument Predicate: test passes the
 * stored first value along with the given second value.
 */
package com.elrorio.util.function.adapter;

import com.elrorio.util.functional.BiPredicate;
import com.elrorio.util.functional.Predicate;

public class BindFirstPredicate<F, S> extends Predicate<S> {

    private BiPredicate<? super F, ? super S> predicate;
    private F first;

    public BindFirstPredicate(BiPredicate<? super F, ? super S> predicate, F first) {
        this.predicate = predicate;
        this.first = first;
    }

    @Override
    public boolean test(S second) {
        return predicate.test(first, second);
    }

}
