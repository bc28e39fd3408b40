package com.elrorio.util.iterators;

import com.elrorio.util.functional.AddressPredicate;
import com.elrorio.util.functional.AnyAddress;
import com.elrorio.util.functional.Transformer;

import java.util.Collection;
import java.util.List;

public class CollectionFilterTransformer<T> extends Transformer<Collection<T>, List<T>> {

    private final AddressPredicate<? super T> predicate;

    public CollectionFilterTransformer(AddressPredicate<? super T> predicate) {

        this.predicate = predicate;
    }

    public CollectionFilterTransformer() {
        this(new AnyAddress());
    }

    @Override
    public List<T> transform(Collection<T> collection) {
        return IterableUtils.filter(collection, predicate);
    }
}
