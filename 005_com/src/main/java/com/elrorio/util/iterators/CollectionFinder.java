package com.elrorio.util.iterators;

import com.elrorio.util.functional.AddressPredicate;
import com.elrorio.util.functional.Transformer;

import java.util.Collection;

public class CollectionFinder<T> extends Transformer<Collection<T>, T> {

    private final AddressPredicate<? super T> predicate;
    private final T defaultValue;

    public CollectionFinder(AddressPredicate<? super T> predicate, T defaultValue) {

        this.predicate = predicate;
        this.defaultValue = defaultValue;
    }

    public CollectionFinder(AddressPredicate<? super T> predicate) {
        this(predicate, null);
    }

    @Override
    public T transform(Collection<T> collection) {
        return IterableUtils.findFirstOr(collection, predicate, defaultValue);
    }

}
