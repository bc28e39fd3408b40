/*
 * Static helpers that drain an iterator into a list, a count, a single element, a visitor or a
 * typed array. Each array or collection overload turns its input into an iterator and hands it to
 * the iterator overload, so that overload holds all the logic. The iterator overloads consume the
 * iterator they are given: most read it to the end, while firstOr and fillWhile may stop early and
 * leave the rest unread. Filtering goes through FilterIterators.filter and element conversion
 * through MapIterators.map, so results depend on the filter and mapper passed in.
 */
package com.elrorio.util.collect;

import com.elrorio.util.CollectionFactory;
import com.elrorio.util.Copyable;
import com.elrorio.util.function.AbstractFilter;
import com.elrorio.util.function.AbstractVisitor;
import com.elrorio.util.function.Condition;
import com.elrorio.util.function.IdentityFunction;
import com.elrorio.util.function.ListCollector;
import com.elrorio.util.function.Mapper;
import com.elrorio.util.function.PairFilter;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class Iterators {

    /**
     * Reads the filter-wrapped iterator to the end and appends each element it yields, in order,
     * to a new linked list. An iterator with no matches gives an empty list, not null.
     */
    public static <A> List<A> filterToList(Iterator<A> iterator,
                                           AbstractFilter<? super A> filter) {
        final List<A> list = CollectionFactory.newLinkedList();
        final Iterator<A> filtered = FilterIterators.filter(iterator, filter);
        while (filtered.hasNext()) {
            list.add(filtered.next());
        }
        return list;
    }

    public static <A> List<A> filterToList(Collection<A> collection,
                                           AbstractFilter<? super A> filter) {
        return filterToList(collection.iterator(), filter);
    }

    public static <A> List<A> filterToList(A[] array,
                                           AbstractFilter<? super A> filter) {
        return filterToList(ArrayIterators.of(array), filter);
    }

    /**
     * Counts by pulling every element from the filtered iterator and discarding it, so the source
     * iterator is fully consumed. For example, filtering [1, 2, 3, 4] for even values yields two
     * elements and returns 2.
     */
    public static <A> int countMatching(Iterator<A> iterator,
                                        AbstractFilter<? super A> filter) {
        int matching = 0;
        Iterator<A> filtered = FilterIterators.filter(iterator, filter);
        while (filtered.hasNext()) {
            filtered.next();
            matching++;
        }
        return matching;
    }

    public static <A> int countMatching(Collection<A> collection,
                                        AbstractFilter<? super A> filter) {
        return countMatching(collection.iterator(), filter);
    }

    public static <A> int countMatching(A[] array,
                                        AbstractFilter<? super A> filter) {
        return countMatching(ArrayIterators.of(array), filter);
    }

    /**
     * Stops after the first match, so later elements of the source stay unread. The default is
     * returned only when the filtered iterator reports no element at all.
     */
    public static <A> A firstOr(Iterator<A> iterator,
                                AbstractFilter<? super A> filter,
                                A defaultValue) {
        Iterator<A> filteredIterator = FilterIterators.filter(iterator, filter);
        return filteredIterator.hasNext() ? filteredIterator.next() : defaultValue;
    }

    public static <A> A firstOr(Collection<A> collection,
                                AbstractFilter<? super A> filter,
                                A valueIfNone) {
        return firstOr(collection.iterator(), filter, valueIfNone);
    }

    public static <A> A firstOr(A[] array,
                                AbstractFilter<? super A> filter,
                                A valueIfNone) {
        return firstOr(ArrayIterators.of(array), filter, valueIfNone);
    }

    /**
     * Uses null as the default, so a result of null cannot tell a missing match from a matched
     * null element.
     */
    public static <A> A first(Iterator<A> iterator,
                              AbstractFilter<? super A> filter) {
        return firstOr(iterator, filter, (A) null);
    }

    public static <A> A first(Collection<A> collection,
                              AbstractFilter<? super A> filter) {
        return first(collection.iterator(), filter);
    }

    public static <A> A first(A[] array,
                              AbstractFilter<? super A> filter) {
        return first(ArrayIterators.of(array), filter);
    }

    /**
     * The condition is tested before hasNext on each pass, so once it turns false no further
     * element is taken from the iterator. The visitor passed in is returned, which lets callers
     * chain on the filled object.
     */
    public static <A, B extends AbstractVisitor<? super A>> B fillWhile(Iterator<A> iterator,
                                                                        B out,
                                                                        Condition condition) {
        while (condition.test() && iterator.hasNext()) {
            out.visit(iterator.next());
        }
        return out;
    }

    public static <A, B extends AbstractVisitor<? super A>> B fillWhile(Collection<A> collection,
                                                                        B out,
                                                                        Condition condition) {
        return fillWhile(collection.iterator(), out, condition);
    }

    public static <A, B extends AbstractVisitor<? super A>> B fillWhile(A[] array,
                                                                        B out,
                                                                        Condition condition) {
        return fillWhile(ArrayIterators.of(array), out, condition);
    }

    /**
     * Delegates to fillWhile with Condition.ALWAYS as the loop condition.
     */
    public static <A, B extends AbstractVisitor<? super A>> B fillAll(Iterator<A> iterator, B out) {
        return fillWhile(iterator, out, Condition.ALWAYS);
    }

    public static <A, B extends AbstractVisitor<? super A>> B fillAll(Collection<A> collection,
                                                                      B out) {
        return fillAll(collection.iterator(), out);
    }

    public static <A, B extends AbstractVisitor<? super A>> B fillAll(A[] array, B out) {
        return fillAll(ArrayIterators.of(array), out);
    }

    /**
     * Unlike fillMatching's filtered counterparts, this tests each element inline and reads the
     * whole iterator; rejected elements are dropped and only accepted ones reach the visitor.
     */
    public static <A, B extends AbstractVisitor<? super A>> B fillMatching(Iterator<A> iterator,
                                                                           B out,
                                                                           AbstractFilter<? super A> filter) {
        while (iterator.hasNext()) {
            final A value = iterator.next();
            if (filter.accept(value)) {
                out.visit(value);
            }
        }

        return out;
    }

    public static <A, B extends AbstractVisitor<? super A>> B fillMatching(Collection<A> collection,
                                                                           B out,
                                                                           AbstractFilter<? super A> filter) {
        return fillMatching(collection.iterator(), out, filter);
    }

    public static <A, B extends AbstractVisitor<? super A>> B fillMatching(A[] array,
                                                                           B out,
                                                                           AbstractFilter<? super A> filter) {
        return fillMatching(ArrayIterators.of(array), out, filter);
    }

    /**
     * The raw IdentityFunction in MapIterators.map turns the iterator's element type from A into B
     * without any runtime check. The return value is the ListCollector handed back by fillAll,
     * which is why it can be returned as a List.
     */
    public static <A, B> List<B> toList(Iterator<A> iterator) {
        final ListCollector<B> collector = new ListCollector<B>();
        final IdentityFunction function = new IdentityFunction();
        final Iterator<B> iteratorB = MapIterators.map(iterator, function);
        return fillAll(iteratorB, collector);
    }

    public static <A, B> List<B> toList(Collection<A> collection) {
        return toList(collection.iterator());
    }

    public static <A, B> List<B> toList(A[] array) {
        return toList(ArrayIterators.of(array));
    }

    /**
     * Elements are mapped and collected into a list first, so the array can be created at the
     * exact size. The array is built by reflection with the given component type, and toArray
     * fills it in place because its length matches.
     */
    public static <A, B> B[] toArray(Iterator<A> iterator,
                                     Class<B> componentType,
                                     Mapper<? super A, ? extends B> function) {
        final List<B> list = toList(MapIterators.map(iterator, function));
        return list.toArray((B[]) Array.newInstance(componentType, list.size()));
    }

    public static <A, B> B[] toArray(Collection<A> collection,
                                     Class<B> componentType,
                                     Mapper<? super A, ? extends B> function) {
        return toArray(collection.iterator(), componentType, function);
    }

    /**
     * Passes an IdentityFunction as the mapper, so each element goes into the array unchanged and
     * must fit the component type.
     */
    public static <A, B> B[] toArray(Collection<A> collection, Class<B> componentType) {
        return toArray(collection, componentType, new IdentityFunction());
    }

    public static <A, B> B[] toArray(Iterator<A> iterator, Class<B> componentType) {
        return toArray(iterator, componentType, new IdentityFunction());
    }

    public static <A, B> B[] toArray(A[] array, Class<B> componentType) {
        return toArray(ArrayIterators.of(array), componentType);
    }

    /**
     * Keeps the elements that the PairedIterator built from the second collection and the pair
     * filter does not accept. This is the complement of selectMatching on the same inputs, and the
     * result is a new list, not the input.
     */
    public static <A, B> Collection<A> retainMatching(Iterator<A> iterator,
                                                      Collection<B> mutatorIterator,
                                                      PairFilter<? super A, ? super B> filter) {
        return filterToList(
                iterator,
                AbstractFilter.not(new PairedIterator(mutatorIterator, filter, null)));
    }

    public static <A, B> Collection<A> retainMatching(Collection<A> collection,
                                                      Collection<B> mutatorIterator,
                                                      PairFilter<? super A, ? super B> filter) {
        return retainMatching(collection.iterator(), mutatorIterator, filter);
    }

    /**
     * Keeps exactly the elements that the PairedIterator filter, built from the second collection
     * and pair filter, accepts.
     */
    public static <A, B> Collection<A> selectMatching(Iterator<A> iterator,
                                                      Collection<B> mutatorIterator,
                                                      PairFilter<? super A, ? super B> filter) {
        return filterToList(
                iterator,
                new PairedIterator(mutatorIterator, filter, null));
    }

    public static <A, B> Collection<A> selectMatching(Collection<A> collection,
                                                      Collection<B> mutatorIterator,
                                                      PairFilter<? super A, ? super B> filter) {
        return selectMatching(collection.iterator(), mutatorIterator, filter);
    }

    /**
     * Walks the whole iterator and keeps only the last element seen. An empty iterator gives null,
     * as does one whose final element is null.
     */
    public static <A> A last(Iterator<A> iterator) {
        A a = null;
        while (iterator.hasNext()) {
            a = iterator.next();
        }
        return a;
    }

    public static <A> A last(Collection<A> collection) {
        return last(collection.iterator());
    }

    /**
     * Stores each element's copy() result rather than the element itself, so the list holds
     * whatever objects copy() returns.
     */
    public static <A extends Copyable<A>> List<A> collectCopies(Iterator<A> iterator) {
        final List<A> list = CollectionFactory.newLinkedList();
        while (iterator.hasNext()) {
            list.add(iterator.next().copy());
        }
        return list;
    }

    public static <A extends Copyable<A>> List<A> collectCopies(Collection<A> collection) {
        return collectCopies(collection.iterator());
    }

    public static <A extends Copyable<A>> List<A> collectCopies(A[] array) {
        return collectCopies(ArrayIterators.of(array));
    }

    /**
     * The private constructor stops the class from being instantiated, since all members are
     * static.
     */
    private Iterators() {}
}
