/*
 * A one-argument test that Finder uses to pick elements.
 */
package com.elrorio.util.a;

public interface Predicate {
   boolean test(Object candidate);
}
