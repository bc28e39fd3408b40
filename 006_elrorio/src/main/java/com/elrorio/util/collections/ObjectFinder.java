package com.elrorio.util.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Finds the objects of an array or a collection that a criterion finds suitable.
 */
public class ObjectFinder {

    private final Criterion criterion;

    public ObjectFinder(Criterion criterion) {
        this.criterion = criterion;
    }

    /** The first suitable object, or null. */
    public Object find(Object[] objects) {
        return find(Arrays.asList(objects));
    }

    public Object find(Collection objects) {
        for (Iterator it = objects.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (criterion.isSuitable(o))
                return o;
        }
        return null;
    }

    /** All suitable objects, in their order. */
    public List findAll(Object[] objects) {
        return findAll(Arrays.asList(objects));
    }

    public List findAll(Collection objects) {
        List found = new ArrayList();
        for (Iterator it = objects.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (criterion.isSuitable(o))
                found.add(o);
        }
        return found;
    }

    static Collection asCollection(Object objects) {
        return objects instanceof Object[] ? Arrays.asList((Object[]) objects) : (Collection) objects;
    }
}
