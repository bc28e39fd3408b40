/*
 * Lazily filters a source iterator so that only elements passing a predicate are returned. The
 * static filter overloads first turn a collection, Enumeration or array into an iterator. hasNext
 * looks ahead through advance and parks the first passing element in pending, with ready set. next
 * hands that element out and clears ready. remove forwards to the source only while the source's
 * last returned element is still the one next handed out.
 */
package com.elrorio.util.iterators;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.functional.Predicate;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilteredIterator<T> implements Iterator<T> {

    public static <T> Iterator<T> filter(final Iterator<? extends T> iterator, final Predicate<? super T> predicate) {
        return new FilteredIterator<T>(iterator, predicate);
    }

    public static <T> Iterator<T> filter(final Collection<? extends T> collection, final Predicate<? super T> predicate) {
        return filter(collection.iterator(), predicate);
    }

    public static <T> Iterator<T> filter(final Enumeration<T> enumeration, final Predicate<? super T> predicate) {
        return filter(EnumerationIterator.asIterator(enumeration), predicate);
    }

    public static <T> Iterator<T> filter(final T[] array, final Predicate<? super T> predicate) {
        return filter(ArrayIterators.iterator(array), predicate);
    }

    private final Iterator<? extends T> source;
    private final Predicate<? super T> predicate;
    /**
     * The looked-ahead element. It is cleared once handed out, so the iterator keeps no reference
     * to returned elements.
     */
    private T pending;
    /**
     * True while pending holds an element that passed the predicate and has not yet been returned
     * by next.
     */
    private boolean ready;
    /**
     * Set by next and cleared by remove and by every advance. Any look-ahead moves the source past
     * the returned element, so source.remove would no longer hit it.
     */
    private boolean removable;

    public FilteredIterator(Iterator<? extends T> source, Predicate<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public boolean hasNext() {
        int mode = IterableUtils.mode;
        boolean result = ready;
        if (mode == 0) {
            // Only scan the source when no passing element is already waiting. This makes repeated
            // hasNext calls cheap and keeps them from consuming elements.
            if (!result) {
                result = advance();
                if (mode != 0)
                    return result;
                if (!result)
                    return false;
            }
            result = true;
        }
        return result;
    }

    @Override
    public T next() {
        Object result = this;
        if (IterableUtils.mode == 0) {
            // Example: with source [1, 2, 3] and an even-number predicate, hasNext reads 1 (fails)
            // and then 2 (passes). next returns 2 with removable true. A following hasNext reads
            // 3, finds the source exhausted and returns false.
            if (hasNext()) {
                ready = false;
                removable = true;
                result = takePending();
            } else
                throw new NoSuchElementException();
        }
        return (T) result;
    }

    @Override
    public void remove() {
        // Fails the state check unless next ran with no hasNext or remove since. In the [1, 2, 3]
        // example, calling hasNext after next(2) clears removable because the source now sits on
        // 3.
        ArgChecks.checkState(removable, message);
        source.remove();
        removable = false;
    }

    private T takePending() {
        T data = pending;
        pending = null;
        return data;
    }

    // Moves the source forward until an element passes the predicate or the source runs out.
    private boolean advance() {
        int mode = IterableUtils.mode;
        boolean result;
        while (true) {
            if (source.hasNext()) {
                result = ready;
                if (mode != 0)
                    break;
                if (!result) {
                    // Each element is read from the source and tested exactly once. A passing
                    // element stays in pending and ends the scan on the next loop pass.
                    pending = source.next();
                    ready = predicate.test(pending);
                    if (mode == 0)
                        continue;
                }
            }
            // Whether the scan ended on a match or on exhaustion, the source has moved, so an
            // earlier next result can no longer be removed.
            removable = false;
            result = ready;
            break;
        }
        if (mode == 0) {
            // When the source runs out without a match, the last rejected element is dropped from
            // pending.
            if (!result)
                pending = null;
            result = ready;
        }
        return result;
    }

    private static final String message = "".intern();
}
