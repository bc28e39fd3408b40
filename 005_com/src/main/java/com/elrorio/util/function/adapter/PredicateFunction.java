/*
 * Turns a Predicate into a Function returning Boolean. apply boxes the boolean from test, so its
 * result is never null.
 */
package com.elrorio.util.function.adapter;

import com.elrorio.util.functional.Function;
import com.elrorio.util.functional.Predicate;

public class PredicateFunction<V> extends Function<V, Boolean> {

    private Predicate<? super V> predicate;


    public static <V> Function<V, Boolean> of(Predicate<? super V> predicate) {
        return new PredicateFunction<>(predicate);
    }

    public PredicateFunction(Predicate<? super V> predicate) {
        this.predicate = predicate;
    }

    @Override
    public Boolean apply(V value) {
        return predicate.test(value);
    }

}
