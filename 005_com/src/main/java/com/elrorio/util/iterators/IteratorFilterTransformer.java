package com.elrorio.util.iterators;

import com.elrorio.util.functional.AddressPredicate;
import com.elrorio.util.functional.AnyAddress;
import com.elrorio.util.functional.Transformer;

import java.util.Iterator;
import java.util.List;

public class IteratorFilterTransformer<T> extends Transformer<Iterator<T>, List<T>> {

    private final AddressPredicate<? super T> predicate;

    public IteratorFilterTransformer(AddressPredicate<? super T> predicate) {

        this.predicate = predicate;
    }

    public IteratorFilterTransformer() {
        this(new AnyAddress());
    }

    @Override
    public List<T> transform(Iterator<T> iterator) {
        return IterableUtils.filter(iterator, predicate);
    }
}
