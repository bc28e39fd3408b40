/*
 * Procedure that stops whatever Lifecycle component it is applied to, whatever that component's
 * type parameter.
 */
package com.elrorio.util.lifecycle;

import com.elrorio.util.function.Procedure;

public class StopAction extends Procedure<Lifecycle<?>> {

    @Override
    public void apply(Lifecycle<?> component) {
        component.stop();
    }

}
