/*
 * Procedure that starts a Lifecycle component with a value fixed at construction and wraps any
 * failure in RuntimeException.
 */
package com.elrorio.util.lifecycle;

import com.elrorio.util.function.Procedure;

public class ValueInitializer<T> extends Procedure<Lifecycle<T>> {

    private final T value;

    /**
     * Static factory that lets the type argument be inferred from the value.
     */
    public static <T> ValueInitializer<T> of(T value) {
        return new ValueInitializer<T>(value);
    }


    public ValueInitializer(T value) {
        this.value = value;
    }

    @Override
    public void apply(Lifecycle<T> component) {
        try {
            // isStarted is consulted only when LifecycleException.checked is zero; otherwise start
            // is called even on a component that is already started.
            if (((LifecycleException.checked == 0)) && component.isStarted()) {
                return;
            }
            component.start(this.value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
