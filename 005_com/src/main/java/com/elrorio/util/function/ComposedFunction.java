/*
 * Composes two functions into one that feeds the result of the first into the second, which is why
 * the intermediate type R appears only in the fields.
 */
package com.elrorio.util.function;

public class ComposedFunction<T, R, U> extends Function<T, U> {

    private Function<? super T, ? extends R> first;
    private Function<? super R, ? extends U> second;

    private ComposedFunction(Function<? super T, ? extends R> first, Function<? super R, ? extends U> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public U apply(T v) {
        // The argument goes through first and its result goes to second. With first as x + 1 and
        // second as x * 2, apply(3) gives (3 + 1) * 2 = 8.
        return second.apply(first.apply(v));
    }

    // Package-level constructor; the last argument is unused.
    ComposedFunction(Function first, Function second, FunctionAccess access) {
        this(first, second);
    }

}
