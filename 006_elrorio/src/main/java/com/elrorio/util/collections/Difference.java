package com.elrorio.util.collections;

import java.util.List;

/**
 * The objects of a first array or collection that match no object of a second one.
 */
public class Difference {

    private final PairCriterion criterion;

    public Difference(PairCriterion criterion) {
        this.criterion = criterion;
    }

    /** first and second: arrays or collections. */
    public List find(Object first, Object second) {
        return Intersection.select(criterion, first, second, false);
    }
}
