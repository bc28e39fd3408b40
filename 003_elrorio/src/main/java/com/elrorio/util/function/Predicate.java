/*
 * Abstract one-argument test with combinators. and and or fold their arguments from the left into
 * AndPredicate or OrPredicate, which flatten the nesting, and negate wraps a predicate.
 */
package com.elrorio.util.function;

public abstract class Predicate<V>  {

  public abstract boolean test(V v);


  /**
   * Called with no arguments, it returns this predicate unchanged.
   */
  public Predicate<V> and(Predicate<? super V>... p)  {
    Predicate<V> predicate = this;
    for (final Predicate<? super V> parg : p)
      predicate = new AndPredicate(predicate, parg);
    return predicate;
  }
  
  
  public Predicate<V> or(Predicate<? super V>... p)  {
    Predicate<V> predicate = this;
    for (final Predicate<? super V> parg : p)
      predicate = new OrPredicate(predicate, parg);
    return predicate;
  }
  
  
  public static <V> Predicate<V> negate(Predicate<? super V> p)  {
    return new NegatedPredicate<V>(p);
  }

  
  public static int flag;
}
