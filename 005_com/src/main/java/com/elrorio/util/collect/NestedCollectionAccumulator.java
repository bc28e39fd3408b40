/*
 * A Sink that takes whole collections and flattens each one with addAll into a single backing
 * collection. With newLinkedHashSet, items repeated across added collections are kept once in
 * first-seen order, while newLinkedList keeps every copy. getItems returns the backing collection
 * itself.
 */
package com.elrorio.util.collect;

import com.elrorio.util.func.Sink;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class NestedCollectionAccumulator<T> extends Sink<Collection<T>> {
    private final Collection<T> items;

    public static <T> NestedCollectionAccumulator<T> newLinkedList() {
        return new NestedCollectionAccumulator<>(new LinkedList<T>());
    }

    public static <T> NestedCollectionAccumulator<T> newLinkedHashSet() {
        return new NestedCollectionAccumulator<>(new LinkedHashSet<T>());
    }

    public NestedCollectionAccumulator(Collection<T> items) {
        this.items = items;
    }

    @Override
    public void add(Collection<T> t) {
        items.addAll(t);
    }

    public Collection<T> getItems() {
        return items;
    }
}
