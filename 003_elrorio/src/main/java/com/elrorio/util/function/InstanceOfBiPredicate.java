/*
 * Tests whether the first argument is an instance of the Class given second. A null object gives
 * false, and a null class throws NullPointerException.
 */
package com.elrorio.util.function;

public class InstanceOfBiPredicate<F> extends BiPredicate<F, Class> {

    public static <T> BiPredicate<T, Class> create() {
        return new InstanceOfBiPredicate<T>();
    }

    @Override
    public boolean test(F obj1, Class obj2) {
        return obj2.isInstance(obj1);
    }
}
