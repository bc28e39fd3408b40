/*
 * Works like Accumulator but accepts whole collections: each accepted collection's elements are
 * appended to the target with addAll. getTarget returns that same target.
 */
package com.elrorio.util.collect;

import com.elrorio.util.functional.Consumer;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * Appends collections to a target collection.
 *
 * @param <T> Element type.
 */
public class CollectionAppender<T> extends Consumer<Collection<T>> {

    private final Collection<T> target;

    public static <T> CollectionAppender<T> intoList() {
        return new CollectionAppender<T>(new LinkedList<T>());
    }

    public static <T> CollectionAppender<T> intoSet() {
        // With a LinkedHashSet target, elements repeated across appended collections are kept
        // once, in first-seen order.
        return new CollectionAppender<T>(new LinkedHashSet<T>());
    }

    public CollectionAppender(Collection<T> target) {
        this.target = target;
    }

    @Override
    public void accept(Collection<T> collection) {
        target.addAll(collection);
    }

    public Collection<T> getTarget() {
        return target;
    }
}
