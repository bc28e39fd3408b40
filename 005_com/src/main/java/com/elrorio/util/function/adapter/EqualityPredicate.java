/*
 * Binds a value as the first argument of an EqualsBiPredicate; test(x) passes (first, x).
 */
package com.elrorio.util.function.adapter;

import com.elrorio.util.functional.EqualsBiPredicate;

public class EqualityPredicate<F, S> extends BindFirstPredicate<F, S> {

    public EqualityPredicate(F first) {
        super(new EqualsBiPredicate<>(), first);
    }

}
