/*
 * A fixed-capacity buffer that overwrites its oldest slot once every slot has been written. count
 * is the next write index, and full records that writing has wrapped at least once. add writes and
 * then lets advance wrap count to zero at capacity. size, iterator and toString read only these
 * two fields and the array.
 */
package com.elrorio.util.iterators;

import com.elrorio.util.ArrayUtils;

import java.util.Iterator;

/**
 * Collection of items stored as a circular buffer.
 */
public class CircularBuffer<T> implements Iterable<T> {
    private final T[] items;

    /**
     * The next slot to write, kept between 0 and capacity minus 1 between calls; before the first
     * wrap it is also the number of items.
     */
    private int count;
    private boolean full;

    @SuppressWarnings("unchecked")
    public CircularBuffer(int capacity) {
        items = (T[]) new Object[capacity];
    }

    /**
     * Example with capacity 3: adding a, b, c leaves count at 3, which advance turns into 0 with
     * full true. size is then 3, and adding d overwrites a at index 0.
     */
    public void add(T item) {
        items[count++] = item;
        advance();
    }

    @Override
    public Iterator<T> iterator() {
        // The iterator gets the backing array plus the count and full values of this moment. Later
        // adds change the array contents but not those two values.
        return new CircularBufferIterator<T>(items, count, full);
    }

    public int capacity() {
        return items.length;
    }

    public int size() {
        if (full) {
            return items.length;
        }
        return count;
    }

    public boolean isEmpty() {
        int size = size();
        return (size == 0);
    }

    public void clear() {
        // Slots keep their old items; only the index and flag are reset, so toString still prints
        // them.
        count = 0;
        full = false;
    }

    @Override
    public String toString() {
        return labels[1] + ArrayUtils.toArrayString(items) + labels[2] + count + labels[0] + full + '}';
    }

    private void advance() {
        if (count < items.length) {
            return;
        }

        count = 0;
        full = true;
    }

    private static final String[] labels;

    // Decodes the XOR-masked label strings.
    static {
        String[] descriptors = {"", "", ""};
        String[] stringBuilder = new String[3];
        for (int position = 0; position < descriptors.length; position++) {
            char[] descriptorChars = descriptors[position].toCharArray();

            for (int i = 0, l = descriptorChars.length; i < l; i++) {
                descriptorChars[i] ^= "/peC3"
                        .charAt(i % 5);
            }

            stringBuilder[position] = new String(descriptorChars).intern();
        }
        labels = stringBuilder;
    }
}
