/*
 * Combines predicates with logical AND in one flat list; test checks them in insertion order and
 * returns false at the first failure.
 */
package com.elrorio.util.functional;

import java.util.LinkedList;
import java.util.List;

public class AndPredicate<T> extends Predicate<T> {
    private List<Predicate<? super T>> predicates = new LinkedList<Predicate<? super T>>();

    public AndPredicate(Predicate<? super T> first, Predicate<? super T> second) {
        addPredicate(first);
        addPredicate(second);
    }

    @Override
    public boolean test(T t) {
        for (Predicate<? super T> predicate : predicates)
            if (!predicate.test(t))
                return false;
        return true;
    }

    /**
     * Splicing an AndPredicate's list keeps a.and(b, c) at one list [a, b, c] instead of a nest.
     */
    private void addPredicate(Predicate<? super T> predicate) {
        if (predicate instanceof AndPredicate)
            predicates.addAll(((AndPredicate<T>) predicate).predicates);
        else
            predicates.add(predicate);
    }

}
