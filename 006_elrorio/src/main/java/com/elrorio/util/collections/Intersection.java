package com.elrorio.util.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The objects of a first array or collection that match an object of a second one.
 */
public class Intersection {

    private final PairCriterion criterion;

    public Intersection(PairCriterion criterion) {
        this.criterion = criterion;
    }

    /** first and second: arrays or collections. */
    public List find(Object first, Object second) {
        return select(criterion, first, second, true);
    }

    static List select(PairCriterion criterion, Object first, Object second, boolean matching) {
        Collection b = ObjectFinder.asCollection(second);
        List found = new ArrayList();
        for (Iterator i = ObjectFinder.asCollection(first).iterator(); i.hasNext(); ) {
            Object a = i.next();
            boolean matched = false;
            for (Iterator j = b.iterator(); j.hasNext() && !matched; )
                matched = criterion.isSuitable(a, j.next());
            if (matched == matching)
                found.add(a);
        }
        return found;
    }
}
