/*
 * Static helpers that walk an iterator once to filter, count, search, collect or copy its items.
 * Each operation does its work in the Iterator overload. Collection overloads pass
 * collection.iterator() and array overloads pass ArrayIterators.iterator, so every variant behaves
 * alike and consumes the iterator it is given. filter, and through it filterPaired and pairFilter,
 * build new LinkedLists in encounter order, as does collectValues. toList and toArray route items
 * through Filters.transform before collecting them.
 */
package com.elrorio.util.iterators;

import com.elrorio.util.Copyable;
import com.elrorio.util.functional.Predicate;
import com.elrorio.util.functions.AnyAddress;
import com.elrorio.util.functional.IdentityFunction;
import com.elrorio.util.functional.BooleanCondition;
import com.elrorio.util.functional.BiPredicate;
import com.elrorio.util.functions.Receiver;
import com.elrorio.util.functional.Function;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Utility methods for iterables.
 */
public class IterableUtils {
    public static int mode;

    /**
     * Matching items keep their encounter order; an empty iterator gives an empty list, not null.
     */
    public static <T> List<T> filter(Iterator<T> iterator, Predicate<? super T> predicate) {
        List<T> items = new LinkedList<T>();
        while (iterator.hasNext()) {
            T item = iterator.next();
            if (predicate.test(item)) {
                items.add(item);
            }
        }
        return items;
    }

    public static <T> List<T> filter(Collection<T> collection, Predicate<? super T> predicate) {
        return filter(collection.iterator(), predicate);
    }

    public static <T> List<T> filter(T[] elements, Predicate<? super T> predicate) {
        return filter(ArrayIterators.iterator(elements), predicate);
    }

    /**
     * The predicate is called once per item, so the whole iterator is consumed whatever the
     * matches.
     */
    public static <T> int count(Iterator<T> iterator, Predicate<? super T> predicate) {
        int count = 0;
        while (iterator.hasNext()) {
            if (predicate.test(iterator.next())) {
                count++;
            }
        }
        return count;
    }

    public static <T> int count(Collection<T> collection, Predicate<? super T> predicate) {
        return count(collection.iterator(), predicate);
    }

    public static <T> int count(T[] elements, Predicate<? super T> predicate) {
        return count(ArrayIterators.iterator(elements), predicate);
    }

    /**
     * Stops at the first match and leaves the rest of the iterator unread; defaultValue is
     * returned only when no item matches.
     */
    public static <T> T findFirstOr(Iterator<T> iterator, Predicate<? super T> predicate, T defaultValue) {
        while (iterator.hasNext()) {
            T item = iterator.next();
            if (predicate.test(item)) {
                return item;
            }
        }
        return defaultValue;
    }

    public static <T> T findFirstOr(Collection<T> collection, Predicate<? super T> predicate, T defaultValue) {
        return findFirstOr(collection.iterator(), predicate, defaultValue);
    }

    public static <T> T findFirstOr(T[] elements, Predicate<? super T> predicate, T defaultValue) {
        return findFirstOr(ArrayIterators.iterator(elements), predicate, defaultValue);
    }

    /**
     * A null result cannot tell "no match" apart from a matching null item.
     */
    public static <T> T find(Iterator<T> iterator, Predicate<? super T> predicate) {
        return findFirstOr(iterator, predicate, null);
    }

    public static <T> T find(Collection<T> collection, Predicate<? super T> predicate) {
        return find(collection.iterator(), predicate);
    }

    public static <T> T find(T[] elements, Predicate<? super T> predicate) {
        return find(ArrayIterators.iterator(elements), predicate);
    }

    /**
     * The condition is evaluated before hasNext on each round, so it can stop the fill without
     * pulling another item. For n received items it is evaluated n + 1 times, whichever way the
     * loop ends.
     */
    public static <T, U extends Receiver<? super T>> U fillWhile(Iterator<T> iterator, U receiver, BooleanCondition condition) {
        while (condition.evaluate() && iterator.hasNext()) {
            receiver.receive(iterator.next());
        }
        return receiver;
    }

    public static <T, U extends Receiver<? super T>> U fillWhile(Collection<T> collection, U receiver, BooleanCondition condition) {
        return fillWhile(collection.iterator(), receiver, condition);
    }

    public static <T, U extends Receiver<? super T>> U fillWhile(T[] elements, U receiver, BooleanCondition condition) {
        return fillWhile(ArrayIterators.iterator(elements), receiver, condition);
    }

    public static <T, U extends Receiver<? super T>> U fill(Iterator<T> iterator, U receiver) {
        return fillWhile(iterator, receiver, BooleanCondition.TRUE);
    }

    public static <T, U extends Receiver<? super T>> U fill(Collection<T> collection, U receiver) {
        return fill(collection.iterator(), receiver);
    }

    public static <T, U extends Receiver<? super T>> U fill(T[] elements, U receiver) {
        return fill(ArrayIterators.iterator(elements), receiver);
    }

    /**
     * Unlike fillWhile, every item is read; only the items the predicate accepts reach the
     * receiver, in order.
     */
    public static <T, U extends Receiver<? super T>> U fillMatching(Iterator<T> iterator, U receiver, Predicate<? super T> predicate) {
        while (iterator.hasNext()) {
            T item = iterator.next();
            if (predicate.test(item)) {
                receiver.receive(item);
            }
        }
        return receiver;
    }

    public static <T, U extends Receiver<? super T>> U fillMatching(Collection<T> collection, U receiver, Predicate<? super T> predicate) {
        return fillMatching(collection.iterator(), receiver, predicate);
    }

    public static <T, U extends Receiver<? super T>> U fillMatching(T[] elements, U receiver, Predicate<? super T> predicate) {
        return fillMatching(ArrayIterators.iterator(elements), receiver, predicate);
    }

    public static <T, U> List<U> toList(Iterator<T> iterator) {
        // IdentityFunction<T, U> relabels items from T to U. fill returns the same AnyAddress
        // receiver it was given, and that receiver is returned as the list.
        return fill(Filters.transform(iterator, new IdentityFunction<T, U>()), new AnyAddress<U>());
    }

    public static <T, U> List<U> toList(Collection<T> collection) {
        return toList(collection.iterator());
    }

    public static <T, U> List<U> toList(T[] elements) {
        return toList(ArrayIterators.iterator(elements));
    }

    public static <T, U> U[] toArray(Iterator<T> iterator, Class<U> itemType, Function<? super T, ? extends U> transformer) {
        List<U> output = toList(Filters.transform(iterator, transformer));
        // The array is created with the runtime item type and the exact size, so List.toArray
        // fills it in place. A transformed item that is not an instance of itemType makes toArray
        // throw ArrayStoreException.
        U[] array = (U[]) Array.newInstance(itemType, output.size());
        return output.toArray(array);
    }

    public static <T, U> U[] toArray(Collection<T> collection, Class<U> itemType, Function<? super T, ? extends U> transformer) {
        return toArray(collection.iterator(), itemType, transformer);
    }

    public static <T, U> U[] toArray(Collection<T> collection, Class<U> itemType) {
        return toArray(collection, itemType, new IdentityFunction<T, U>());
    }

    public static <T, U> U[] toArray(Iterator<T> iterator, Class<U> itemType) {
        return toArray(iterator, itemType, new IdentityFunction<T, U>());
    }

    public static <T, U> U[] toArray(T[] elements, Class<U> itemType) {
        return toArray(ArrayIterators.iterator(elements), itemType);
    }

    public static <T, U> Collection<T> filterPaired(Iterator<T> iterator, Collection<U> comparator, BiPredicate<? super T, ? super U> pairing) {
        // Keeps the items that the CollectionContainsPredicate built from comparator and pairing
        // rejects. pairFilter keeps the items that predicate accepts, so it returns the complement
        // of this result.
        return filter(iterator, Predicate.not(new CollectionContainsPredicate<T, U>(comparator, pairing)));
    }

    public static <T, U> Collection<T> filterPaired(Collection<T> collection, Collection<U> comparator, BiPredicate<? super T, ? super U> pairing) {
        return filterPaired(collection.iterator(), comparator, pairing);
    }

    public static <T, U> Collection<T> pairFilter(Iterator<T> iterator, Collection<U> comparator, BiPredicate<? super T, ? super U> pairing) {
        return filter(iterator, new CollectionContainsPredicate<T, U>(comparator, pairing));
    }

    public static <T, U> Collection<T> pairFilter(Collection<T> collection, Collection<U> comparator, BiPredicate<? super T, ? super U> pairing) {
        return pairFilter(collection.iterator(), comparator, pairing);
    }

    /**
     * Retrieves the last item from an iterator
     *
     * @param iterator iterator to retrieve items from
     * @param <T>      type of the items in the iterator
     * @return last item from the iterator
     */
    public static <T> T last(Iterator<T> iterator) {
        // An empty iterator yields null, and so does an iterator whose last item is null.
        T last = null;
        while (iterator.hasNext()) {
            last = iterator.next();
        }
        return last;
    }

    public static <T> T last(Collection<T> collection) {
        return last(collection.iterator());
    }

    /**
     * Copies each {@link Copyable} item of the iterator into a new list
     *
     * @param iterator iterator of {@link Copyable} items
     * @param <T>      type of the items in the iterator
     * @return the list of copies
     */
    public static <T extends Copyable<T>> List<T> collectValues(Iterator<T> iterator) {
        List<T> output = new LinkedList<T>();
        while (iterator.hasNext()) {
            output.add(iterator.next().copy());
        }
        return output;
    }

    /**
     * @see #collectValues(java.util.Iterator)
     */
    public static <T extends Copyable<T>> List<T> collectValues(Collection<T> collection) {
        return collectValues(collection.iterator());
    }

    /**
     * @see #collectValues(java.util.Iterator)
     */
    public static <T extends Copyable<T>> List<T> collectValues(T[] buffer) {
        return collectValues(ArrayIterators.iterator(buffer));
    }

    /**
     * The private constructor keeps the class from being instantiated outside itself.
     */
    private IterableUtils() {
    }
}
