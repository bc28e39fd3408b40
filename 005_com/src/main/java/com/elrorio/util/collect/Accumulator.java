/*
 * Adapts a Collection to the Consumer type, so each accepted element is added to the target.
 * getTarget returns that same collection, so results show up there as elements are accepted.
 */
package com.elrorio.util.collect;

import com.elrorio.util.functional.Consumer;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * Collects values into a target collection.
 *
 * @param <T> Element type.
 */
public class Accumulator<T> extends Consumer<T> {

    private final Collection<T> target;

    public static <T> Accumulator<T> intoList() {
        return new Accumulator<T>(new LinkedList<T>());
    }

    /**
     * Backed by a LinkedHashSet, so a repeated element is dropped and first-insertion order is
     * kept.
     */
    public static <T> Accumulator<T> intoSet() {
        return new Accumulator<T>(new LinkedHashSet<T>());
    }

    public Accumulator(Collection<T> target) {
        this.target = target;
    }

    @Override
    public void accept(T element) {
        target.add(element);
    }

    public Collection<T> getTarget() {
        return target;
    }
}
