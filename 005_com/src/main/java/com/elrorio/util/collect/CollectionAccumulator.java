/*
 * Adapts any Collection to the Sink interface so that fill methods such as CollectionUtils.fillAll
 * can push items into it. The factories choose between a LinkedList, which keeps duplicates, and a
 * LinkedHashSet, which drops them while keeping insertion order.
 */
package com.elrorio.util.collect;

import com.elrorio.util.func.Sink;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class CollectionAccumulator<T> extends Sink<T> {
    private final Collection<T> items;

    public static <T> CollectionAccumulator<T> newLinkedList() {
        return new CollectionAccumulator<>(new LinkedList<T>());
    }

    public static <T> CollectionAccumulator<T> newLinkedHashSet() {
        return new CollectionAccumulator<>(new LinkedHashSet<T>());
    }

    public CollectionAccumulator(Collection<T> items) {
        this.items = items;
    }

    @Override
    public void add(T t) {
        items.add(t);
    }

    public Collection<T> getItems() {
        return items;
    }
}
