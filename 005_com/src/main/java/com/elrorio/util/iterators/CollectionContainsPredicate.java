package com.elrorio.util.iterators;

import com.elrorio.util.functional.AddressPredicate;
import com.elrorio.util.functional.BinaryPredicate;
import com.elrorio.util.functional.predicates.BoundBinaryPredicate;

import java.util.Collection;

public class CollectionContainsPredicate<T, U>
        extends AddressPredicate<T> {
    private final Collection<U> items;
    private final BinaryPredicate<? super T, ? super U> matcher;

    private CollectionContainsPredicate(Collection<U> items,
            BinaryPredicate<? super T, ? super U> matcher) {

        this.items = items;
        this.matcher = matcher;
    }

    @Override
    public boolean matches(T arg) {
        return IterableUtils.find(items, new BoundBinaryPredicate(matcher, arg)) != null;
    }
}
