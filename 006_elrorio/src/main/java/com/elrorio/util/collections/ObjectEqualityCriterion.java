package com.elrorio.util.collections;

import com.elrorio.util.a.BiPredicate;

/**
 * Two objects match when they are equal.
 */
public class ObjectEqualityCriterion implements BiPredicate {

    public boolean test(Object first, Object second) {
        // null equals only null. Otherwise first's equals decides.
        return first == null ? second == null : first.equals(second);
    }
}
