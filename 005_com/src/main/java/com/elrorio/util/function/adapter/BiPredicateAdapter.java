/*
 * Turns a BiPredicate into a BiFunction returning Boolean. apply boxes the boolean from test, so
 * it never returns null, unlike a general BiFunction of Boolean.
 */
package com.elrorio.util.function.adapter;

import com.elrorio.util.function.BiFunction;
import com.elrorio.util.functional.BiPredicate;

public class BiPredicateAdapter<F, S> extends BiFunction<F, S, Boolean> {

    private BiPredicate<? super F, ? super S> predicate;

    public static <F, S> BiFunction<F, S, Boolean> of(BiPredicate<? super F, ? super S> predicate) {
        return new BiPredicateAdapter<>(predicate);
    }

    public BiPredicateAdapter(BiPredicate<? super F, ? super S> predicate) {
        this.predicate = predicate;
    }

    @Override
    public Boolean apply(F first, S second) {
        return predicate.test(first, second);
    }

}
