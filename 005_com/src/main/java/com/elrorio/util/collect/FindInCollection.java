/*
 * Returns the first element of a collection that matches a predicate, via
 * IteratorUtils.findOrDefault, or the configured default when none matches. The one-argument
 * constructor makes that default null.
 */
package com.elrorio.util.collect;

import com.elrorio.util.functional.Function;
import com.elrorio.util.functional.Predicate;

import java.util.Collection;

public class FindInCollection<T> extends Function<Collection<T>, T> {

    private final Predicate<? super T> predicate;
    private final T defaultValue;

    public FindInCollection(Predicate<? super T> predicate,
                            T defaultValue) {
        this.predicate = predicate;
        this.defaultValue = defaultValue;
    }

    public FindInCollection(Predicate<? super T> predicate) {
        this(predicate, null);
    }

    @Override
    public T apply(Collection<T> source) {
        return IteratorUtils.findOrDefault(source, predicate, defaultValue);
    }
}
