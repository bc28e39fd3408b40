/*
 * One-argument OR over a flat list of predicates. test returns true at the first match, and false
 * when none match.
 */
package com.elrorio.util.function;

import com.elrorio.util.CollectionFactory;

import java.util.List;

public class OrPredicate<T> extends Predicate<T>  {
  
  private final List<Predicate<? super T>> predicates = CollectionFactory.newArrayList();


  public OrPredicate(Predicate<? super T> pred1, Predicate<? super T> pred2)  {
    addPredicate(pred1);
    addPredicate(pred2);
  }

  
  public boolean test(T v)  {
    for (final Predicate<? super T> predicate : predicates) {
      boolean test = predicate.test(v);
      if (!test)  continue;
      return true;
    }
    return false;
  }


  /**
   * Nested OrPredicates are unpacked so that chains from Predicate.or stay one level deep. An
   * AndPredicate is kept as a single entry.
   */
  private void addPredicate(Predicate<? super T> predicate)  {
    if (predicate instanceof OrPredicate)  {
      final OrPredicate<T> orPredicate = (OrPredicate<T>)predicate;
      predicates.addAll(orPredicate.predicates);
    }
    else
      predicates.add(predicate);
  }
}
