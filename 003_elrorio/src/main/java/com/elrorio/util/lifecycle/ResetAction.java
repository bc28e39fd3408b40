package com.elrorio.util.lifecycle;

import com.elrorio.util.function.Consumer;

/**
 * Consumer that calls reset on whatever lifecycle it is given.
 */
public class ResetAction extends Consumer<Lifecycle<?>> {

    @Override
    public void accept(Lifecycle<?> arg) {
        arg.reset();
    }

}
