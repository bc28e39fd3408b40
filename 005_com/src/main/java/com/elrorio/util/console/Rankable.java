/*
 * Declares comparable items that have a name, a readiness flag and a priority, and that resolve a
 * string from a cursor over Token values.
 */
package com.elrorio.util.console;

import com.elrorio.util.ListCursor;

public interface Rankable extends Comparable {
    
    int limit = Integer.MAX_VALUE;
    
    String name();
    
    boolean isReady();
    
    int priority();
    
    String resolve(ListCursor<Token> cursor);
    
}
