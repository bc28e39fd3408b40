package com.elrorio.util.collections;

import com.elrorio.util.a.BoundPredicate;

/**
 * Suitable: objects equal to the given value.
 */
public class EqualityCriterion extends BoundPredicate {

    public EqualityCriterion(Object value) {
        // Compared as in ObjectEqualityCriterion: equals, with null equal only to null.
        super(value, new ObjectEqualityCriterion());
    }
}
