/*
 * Static helpers that filter, count, find, fill and convert over iterators. The Collection and
 * array overloads only adapt their input (values.iterator() or ArrayIterators.of) and delegate to
 * the Iterator version. Filtering goes through FilteredIterators and type changes through
 * TransformedIterators. Results land in a linked list or in a caller-supplied Sink, which is
 * returned for chaining. Each loop reads the shared static mode once: at zero the loops run to
 * completion, and when it is nonzero each one stops after at most one step.
 */
package com.elrorio.util.collect;

import com.elrorio.util.Lists;
import com.elrorio.util.Writer2;
import com.elrorio.util.func.CastTransformer;
import com.elrorio.util.func.Condition;
import com.elrorio.util.func.Filter;
import com.elrorio.util.func.ListCollector;
import com.elrorio.util.func.PairMatcher;
import com.elrorio.util.func.Sink;
import com.elrorio.util.func.Transformer;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CollectionUtils {
    /**
     * Shared by every method and copied to a local once per call, so a change made while a loop
     * runs is not seen by that loop.
     */
    public static int mode;

    public static <T> List<T> filterToList(Iterator<T> iterator, Filter<? super T> filter) {
        int n = mode;
        List<T> list = Lists.newLinkedList();

        Iterator<T> filtered = FilteredIterators.filter(iterator, filter);
        while (filtered.hasNext()) {
            // When mode is nonzero this check comes before the add, so the result is empty even if
            // matches exist.
            if (n != 0) {
                break;
            }
            list.add(filtered.next());
        }

        return list;
    }

    public static <T> List<T> filterToList(Collection<T> values, Filter<? super T> filter) {
        return filterToList(values.iterator(), filter);
    }

    public static <T> List<T> filterToList(T[] values, Filter<? super T> filter) {
        return filterToList(ArrayIterators.of(values), filter);
    }

    public static <T> int countMatching(Iterator<T> iterator, Filter<? super T> filter) {
        int counter = 0;
        int n = mode;

        Iterator<T> filtered = FilteredIterators.filter(iterator, filter);
        while (filtered.hasNext()) {
            // The count rises before the mode check, so a nonzero mode yields 1 when any item
            // matches and 0 otherwise. At mode 0, three matches among five items give 3.
            counter++;
            if (n != 0) {
                break;
            }
        }

        return counter;
    }

    public static <T> int countMatching(Collection<T> values, Filter<? super T> filter) {
        return countMatching(values.iterator(), filter);
    }

    public static <T> int countMatching(T[] array, Filter<? super T> filter) {
        return countMatching(ArrayIterators.of(array), filter);
    }

    /**
     * Only the first match is taken. When nothing matches, or mode is nonzero, val is returned as
     * given, so a null default cannot be told apart from a matched null element.
     */
    public static <T> T findFirstOrDefault(Iterator<T> iterator, Filter<? super T> filter, T val) {
        int n = mode;

        Iterator<T> filtered = FilteredIterators.filter(iterator, filter);
        if (n == 0 && filtered.hasNext()) {
            val = filtered.next();
        }

        return val;
    }

    public static <T> T findFirstOrDefault(Collection<T> values, Filter<? super T> filter, T val) {
        return findFirstOrDefault(values.iterator(), filter, val);
    }

    public static <T> T findFirstOrDefault(T[] array, Filter<? super T> filter, T val) {
        return findFirstOrDefault(ArrayIterators.of(array), filter, val);
    }

    public static <T> T findFirst(Iterator<T> iterator, Filter<? super T> filter) {
        return findFirstOrDefault(iterator, filter, null);
    }

    public static <T> T findFirst(Collection<T> values, Filter<? super T> filter) {
        return findFirst(values.iterator(), filter);
    }

    public static <T> T findFirst(T[] array, Filter<? super T> filter) {
        return findFirst(ArrayIterators.of(array), filter);
    }

    /**
     * The condition can stop the fill part way. The sink is returned so the caller keeps its
     * concrete type U.
     */
    public static <T, U extends Sink<? super T>> U fillWhile(Iterator<T> iterator, U u, Condition condition) {
        int n = mode;

        // isMet is tested before hasNext, so it is called once more after the last item has been
        // taken.
        while (condition.isMet() && iterator.hasNext()) {
            u.add(iterator.next());
            if (n != 0) {
                break;
            }

        }

        return u;
    }

    public static <T, U extends Sink<? super T>> U fillWhile(Collection<T> values, U u, Condition condition) {
        return fillWhile(values.iterator(), u, condition);
    }

    public static <T, U extends Sink<? super T>> U fillWhile(T[] array, U u, Condition condition) {
        return fillWhile(ArrayIterators.of(array), u, condition);
    }

    public static <T, U extends Sink<? super T>> U fillAll(Iterator<T> iterator, U u) {
        return fillWhile(iterator, u, Condition.ALWAYS);
    }

    public static <T, U extends Sink<? super T>> U fillAll(Collection<T> values, U u) {
        return fillAll(values.iterator(), u);
    }

    public static <T, U extends Sink<? super T>> U fillAll(T[] array, U u) {
        return fillAll(ArrayIterators.of(array), u);
    }

    /**
     * Unlike fillWhile, this walks the raw iterator and tests each element itself; every element
     * is read even when few match.
     */
    public static <T, U extends Sink<? super T>> U fillMatching(Iterator<T> iterator, U u, Filter<? super T> filter) {
        int n = mode;

        while (iterator.hasNext()) {
            T next = iterator.next();
            if (filter.accept(next)) {
                u.add(next);
            }
            if (n != 0) {
                break;
            }

        }

        return u;
    }

    public static <T, U extends Sink<? super T>> U fillMatching(Collection<T> values, U u, Filter<? super T> filter) {
        return fillMatching(values.iterator(), u, filter);
    }

    public static <T, U extends Sink<? super T>> U fillMatching(T[] array, U u, Filter<? super T> filter) {
        return fillMatching(ArrayIterators.of(array), u, filter);
    }

    /**
     * Elements are cast to U through CastTransformer and gathered by fillAll into a ListCollector,
     * which is returned as the List.
     */
    public static <T, U> List<U> toList(Iterator<T> iterator) {
        return fillAll(TransformedIterators.transform(iterator, new CastTransformer<T, U>()), new ListCollector<>());
    }

    public static <T, U> List<U> toList(Collection<T> values) {
        return toList(values.iterator());
    }

    public static <T, U> List<U> toList(T[] array) {
        return toList(ArrayIterators.of(array));
    }

    public static <T, U> U[] toArray(Iterator<T> iterator, Class<U> clazz, Transformer<? super T, ? extends U> transformer) {
        List<U> list = toList(TransformedIterators.transform(iterator, transformer));
        // Array.newInstance builds a U[] of exactly the list size so that toArray fills it in
        // place. clazz must match U for the returned array type to hold.
        U[] array = (U[]) Array.newInstance(clazz, list.size());

        return list.toArray(array);
    }

    public static <T, U> U[] toArray(Collection<T> values, Class<U> clazz, Transformer<? super T, ? extends U> transformer) {
        return toArray(values.iterator(), clazz, transformer);
    }

    public static <T, U> U[] toArray(Collection<T> values, Class<U> clazz) {
        return toArray(values, clazz, new CastTransformer<T, U>());
    }

    public static <T, U> U[] toArray(Iterator<T> iterator, Class<U> clazz) {
        return toArray(iterator, clazz, new CastTransformer<T, U>());
    }

    public static <T, U> U[] toArray(T[] array, Class<U> clazz) {
        return toArray(ArrayIterators.of(array), clazz);
    }

    /**
     * Keeps the elements that a ContainsMatchFilter over values and matcher rejects, by wrapping
     * it in Filter.not. pairIntoLazy uses the same filter unwrapped, so for one input the two
     * results split the elements between them.
     */
    public static <T, U> Collection<T> pairInto(Iterator<T> iterator, Collection<U> values, PairMatcher<? super T, ? super U> matcher) {
        return filterToList(iterator, Filter.not(new ContainsMatchFilter(values, matcher, null)));
    }

    public static <T, U> Collection<T> pairInto(Collection<T> values, Collection<U> values1, PairMatcher<? super T, ? super U> matcher) {
        return pairInto(values.iterator(), values1, matcher);
    }

    public static <T, U> Collection<T> pairIntoLazy(Iterator<T> iterator, Collection<U> values, PairMatcher<? super T, ? super U> matcher) {
        return filterToList(iterator, new ContainsMatchFilter(values, matcher, null));
    }

    public static <T, U> Collection<T> pairIntoLazy(Collection<T> values, Collection<U> values1, PairMatcher<? super T, ? super U> matcher) {
        return pairIntoLazy(values.iterator(), values1, matcher);
    }

    /**
     * Walks the whole iterator to keep the final element, so it costs a full pass. An empty
     * iterator gives null, as does a null last element. With a nonzero mode the first element is
     * returned instead.
     */
    public static <T> T lastOrNull(Iterator<T> iterator) {
        int n = mode;
        T last = null;

        while (iterator.hasNext()) {
            last = iterator.next();
            if (n != 0 || n != 0) {
                break;
            }

        }

        return last;
    }

    public static <T> T lastOrNull(Collection<T> values) {
        return lastOrNull(values.iterator());
    }

    /**
     * Stores what each element's copy() returns rather than the element itself. With a nonzero
     * mode the list comes back empty, because the check comes before next().
     */
    public static <T extends Writer2<T>> List<T> collectValues(Iterator<T> iterator) {
        int n = mode;
        List<T> list = Lists.newLinkedList();

        while (iterator.hasNext()) {
            if (n != 0) {
                break;
            }
            T next = iterator.next();
            list.add(next.copy());
        }

        return list;
    }

    public static <T extends Writer2<T>> List<T> collectValues(Collection<T> values) {
        return collectValues(values.iterator());
    }

    public static <T extends Writer2<T>> List<T> collectValues(T[] array) {
        return collectValues(ArrayIterators.of(array));
    }

    /**
     * The private constructor blocks instantiation from outside the class, leaving only the static
     * members.
     */
    private CollectionUtils() {
    }
}
