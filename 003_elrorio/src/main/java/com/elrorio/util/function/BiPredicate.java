/*
 * Abstract two-argument test with combinators. and and or fold their arguments from the left into
 * BiAndPredicate or BiOrPredicate, and negate wraps a predicate in NegatedBiPredicate.
 */
package com.elrorio.util.function;

public abstract class BiPredicate<F, S> {

    public abstract boolean test(F first, S second);

    public static <F, S> BiPredicate<F, S> negate(BiPredicate<? super F, ? super S> p) {
        return new NegatedBiPredicate<F, S>(p);
    }

    /**
     * With no arguments the loop does not run, and this predicate itself is returned.
     */
    public BiPredicate<F, S> and(BiPredicate<? super F, ? super S>... p) {
        BiPredicate<F, S> predicate = this;
        for (final BiPredicate<? super F, ? super S> biPredicate : p) {
            predicate = new BiAndPredicate<F, S>(predicate, biPredicate);
        }
        return predicate;
    }

    public BiPredicate<F, S> or(BiPredicate<? super F, ? super S>... p) {
        BiPredicate<F, S> predicate = this;
        for (final BiPredicate<? super F, ? super S> biPredicate : p) {
            predicate = new BiOrPredicate<F, S>(predicate, biPredicate);
        }
        return predicate;
    }
}
