/*
 * Abstract two-argument action; andThen returns a CompositeBiConsumer that runs this action, then
 * the given one, with the same arguments.
 */
package com.elrorio.util.function;

public abstract class BiConsumer<F, S>  {

  public abstract void accept(F obj1, S obj2);


  public BiConsumer<F, S> andThen(BiConsumer<? super F, ? super S> pc)  {
    return new CompositeBiConsumer<F, S>(this, pc, null);
  }
}
