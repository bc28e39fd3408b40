/*
 * Combines predicates with logical OR in one flat list; test checks them in insertion order and
 * returns true at the first match.
 */
package com.elrorio.util.functional;

import java.util.LinkedList;
import java.util.List;

public class OrPredicate<T> extends Predicate<T> {
    private List<Predicate<? super T>> predicates = new LinkedList<Predicate<? super T>>();

    public OrPredicate(Predicate<? super T> first, Predicate<? super T> second) {
        addPredicate(first);
        addPredicate(second);
    }

    @Override
    public boolean test(T t) {
        for (Predicate<? super T> predicate : predicates)
            if (predicate.test(t))
                return true;
        return false;
    }

    /**
     * Splicing an OrPredicate's list keeps a.or(b, c) at one list [a, b, c] instead of a nest.
     */
    private void addPredicate(Predicate<? super T> predicate) {
        if (predicate instanceof OrPredicate)
            predicates.addAll(((OrPredicate<T>) predicate).predicates);
        else
            predicates.add(predicate);
    }

}
