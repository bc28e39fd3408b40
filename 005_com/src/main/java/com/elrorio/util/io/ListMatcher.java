/*
 * Condition that matches an object when its toString form equals one of the given strings; the
 * list is held as passed, so later changes to it change what matches.
 */
package com.elrorio.util.io;

import com.elrorio.util.function.Condition;

import java.util.List;

public class ListMatcher extends Condition<Object> {

    private final List<String> values;

    public ListMatcher(List<String> values) {
        this.values = values;
    }

    @Override
    public boolean matches(Object o) {
        return values.contains(o.toString());
    }

    @Override
    public String toString() {
        return strings +
          values +
          '}';
    }

    private static final String strings    = "";
}
