/*
 * Base type for actions on a value; andThen runs this action, then the given one.
 */
package com.elrorio.util.functional;

import java.io.Serializable;

public abstract class Consumer<V> implements Serializable {
    public abstract void accept(V value);

    public Consumer<V> andThen(Consumer<? super V> after) {
        return new ChainedConsumer<V>(this, after, null);
    }
}
