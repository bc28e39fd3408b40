/*
 * A two-argument test; BoundPredicate fixes its first argument.
 */
package com.elrorio.util.a;

public interface BiPredicate {
   boolean test(Object first, Object second);
}
