package com.elrorio.util.lifecycle;

import com.elrorio.util.function.Consumer;

/**
 * Consumer that calls stop on whatever lifecycle it is given.
 */
public class StopAction extends Consumer<Lifecycle<?>> {

    @Override
    public void accept(Lifecycle<?> arg) {
        arg.stop();
    }

}
