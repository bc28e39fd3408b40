/*
 * Adapts a BiPredicate to a one-argument Predicate by holding a fixed first argument, so test(x)
 * calls predicate.test(value, x).
 */
package com.elrorio.util.a;

public class BoundPredicate implements Predicate {
   private final Object value;
   private final BiPredicate predicate;

   public BoundPredicate(Object value, BiPredicate predicate) {
      this.value = value;
      this.predicate = predicate;
   }

   public boolean test(Object candidate) {
      return this.predicate.test(this.value, candidate);
   }
}
