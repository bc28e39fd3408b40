/*
 * Abstract one-argument action; andThen pairs it with a second action in a CompositeConsumer.
 */
package com.elrorio.util.function;

public abstract class Consumer<V>  {

  public abstract void accept(V v);


  public Consumer<V> andThen(Consumer<? super V> pc)  {
    return new CompositeConsumer<V>(this, pc, null);
  }
}
