/*
 * Fixes the second argument of a BiPredicate to give a Predicate over the first. It also keeps one
 * static int, mode, shared by every instance and subclass and read or set through static methods.
 */
package com.elrorio.util.function.adapter;

import com.elrorio.util.functional.BiPredicate;
import com.elrorio.util.functional.Predicate;

public class BindSecondPredicate<F, S> extends Predicate<F> {

    private BiPredicate<? super F, ? super S> predicate;
    private S second;
    private static int mode;

    // shared flag value, set to 26 when the class is loaded
    static {
        // mode is still 0 at this point, so initialMode returns 6, which is nonzero, and mode
        // becomes 26.
        if (initialMode() != 0) {
            setMode(26);
        }
    }

    public BindSecondPredicate(BiPredicate<? super F, ? super S> predicate, S second) {
        this.predicate = predicate;
        this.second = second;
    }

    @Override
    public boolean test(F first) {
        return predicate.test(first, second);
    }

    public static void setMode(int mode) {
        BindSecondPredicate.mode = mode;
    }

    public static int getMode() {
        return mode;
    }

    public static int initialMode() {
        // Gives 6 only while mode is 0, otherwise 0, so after class load it gives 0 unless
        // setMode(0) was called.
        if (getMode() == 0) {
            return 6;
        }
        return 0;
    }

}
