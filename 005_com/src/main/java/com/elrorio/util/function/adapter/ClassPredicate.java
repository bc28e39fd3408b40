/*
 * Binds a Class as the second argument of an IsInstanceBiPredicate; test(value) passes (value,
 * type).
 */
package com.elrorio.util.function.adapter;

import com.elrorio.util.functional.IsInstanceBiPredicate;

public class ClassPredicate<T> extends BindSecondPredicate<T, Class> {

    public ClassPredicate(Class type) {
        super(new IsInstanceBiPredicate<>(), type);
    }

}
