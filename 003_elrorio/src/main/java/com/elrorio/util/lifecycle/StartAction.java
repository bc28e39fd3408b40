/*
 * Consumer that starts each lifecycle it is given with one payload fixed at construction, so the
 * same value can be applied to many lifecycles.
 */
package com.elrorio.util.lifecycle;

import com.elrorio.util.function.Consumer;

public class StartAction<T> extends Consumer<Lifecycle<T>> {

    public static <T> StartAction<T> of(T payload) {
        return new StartAction<T>(payload);
    }

    private final T value;

    public StartAction(T t) {
        this.value = t;
    }

    @Override
    public void accept(Lifecycle<T> arg) {
        try {
            arg.start(value);
        } catch (Exception e) {
            // Any failure from start, including LifecycleException, reaches the caller wrapped in
            // an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

}
