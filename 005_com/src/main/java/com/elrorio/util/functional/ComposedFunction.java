/*
 * Applies one function and feeds its result to a second, so composing f then g maps t to g(f(t));
 * a null from the first is passed on to the second as is.
 */
package com.elrorio.util.functional;

public class ComposedFunction<T, R, U> extends Function<T, U> {
    private Function<? super T, ? extends R> first;
    private Function<? super R, ? extends U> second;

    private ComposedFunction(Function<? super T, ? extends R> first,
                             Function<? super R, ? extends U> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public U apply(T t) {
        return second.apply(first.apply(t));
    }

    // Package-private entry point used by Function.andThen.
    ComposedFunction(Function first, Function second, ConstructorToken token) {
        // The token only selects this raw-typed overload; its value is never read.
        this(first, second);
    }
}
