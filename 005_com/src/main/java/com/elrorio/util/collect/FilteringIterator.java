/*
 * Wraps an iterator and yields only the elements the predicate accepts, looking one element ahead.
 * hasNext pulls from the source until a match is found and holds it in nextValue with hasPending
 * set; next hands that value out and clears the flag. remove deletes through the source and is
 * allowed only right after next, before any further lookahead. The static filter overloads first
 * adapt a collection, enumeration or array to an iterator.
 */
package com.elrorio.util.collect;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.functional.Predicate;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilteringIterator<T> implements Iterator<T> {

    private final Iterator<? extends T> source;
    private final Predicate<? super T> predicate;
    private T nextValue;
    private boolean hasPending;
    /**
     * True only between next and the following lookahead, because once advance runs the source has
     * moved past the returned element and source.remove would delete a different one.
     */
    private boolean canRemove;
    private static final String MESSAGE;

    // Decodes the message used by remove.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 103;
                    break;
                case 4:
                    key = 19;
                    break;
                case 5:
                    key = 11;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (65 ^ key));
        }
        MESSAGE = new String(chars).intern();
    }

    public static <T> Iterator<T> filter(Iterator<? extends T> source, Predicate<? super T> predicate) {
        return new FilteringIterator<T>(source, predicate);
    }

    public static <T> Iterator<T> filter(Collection<? extends T> source, Predicate<? super T> predicate) {
        return filter(source.iterator(), predicate);
    }

    public static <T> Iterator<T> filter(Enumeration<T> source, Predicate<? super T> predicate) {
        return filter(EnumerationIterator.iteratorOf(source), predicate);
    }

    public static <T> Iterator<T> filter(T[] source, Predicate<? super T> predicate) {
        return filter(ArrayIterator.of(source), predicate);
    }

    public FilteringIterator(Iterator<? extends T> source, Predicate<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public boolean hasNext() {
        return hasPending ? true : advance();
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        hasPending = false;
        canRemove = true;
        return takeNext();
    }

    @Override
    public void remove() {
        ArgChecks.checkState(canRemove, MESSAGE);
        source.remove();
        canRemove = false;
    }

    private T takeNext() {
        T value = nextValue;
        nextValue = null;
        return value;
    }

    private boolean advance() {
        // For source [1, 2, 3] and an even-number predicate, this reads 1 (rejected) and then 2
        // (accepted), stopping with 3 still unread.
        while (source.hasNext() && !hasPending) {
            nextValue = source.next();
            hasPending = predicate.test(nextValue);
        }
        canRemove = false;
        // On exhaustion nextValue is cleared so the last rejected element is not kept, and the
        // assignment expression evaluates to false.
        return hasPending ? true : (nextValue = null) != null;
    }
}
