package com.elrorio.util.iterators;

import com.elrorio.util.functional.AddressPredicate;
import com.elrorio.util.functional.Transformer;

import java.util.Iterator;

public class IteratorFinder<T> extends Transformer<Iterator<T>, T> {

    private final AddressPredicate<? super T> predicate;
    private final T defaultValue;

    public IteratorFinder(AddressPredicate<? super T> predicate, T defaultValue) {

        this.predicate = predicate;
        this.defaultValue = defaultValue;
    }

    public IteratorFinder(AddressPredicate<? super T> predicate) {
        this(predicate, null);
    }

    @Override
    public T transform(Iterator<T> iterator) {
        return IterableUtils.findFirstOr(iterator, predicate, defaultValue);
    }

}
