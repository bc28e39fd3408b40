/*
 * Applies the same wrap-around scheme to a primitive int array, so items are stored without
 * boxing. add stores at count, and advance resets count to zero and sets full on reaching
 * capacity. size reports the capacity once full, and iterator hands the array, count and full flag
 * to IntCircularBufferIterator.
 */
package com.elrorio.util.iterators;

import com.elrorio.util.ArrayUtils;

/**
 * Integer buffer stored as a circular buffer.
 */
public class IntCircularBuffer {
    private final int[] items;

    private int count;
    private boolean full;

    public IntCircularBuffer(int capacity) {
        items = new int[capacity];
    }

    /**
     * Capacity 2: adding 5 and then 7 wraps count to 0 and sets full. Adding 9 replaces 5, leaving
     * 9 at index 0 and count at 1.
     */
    public void add(int item) {
        items[count++] = item;
        advance();
    }

    public IntIterator iterator() {
        return new IntCircularBufferIterator(items, count, full);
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
        // Array contents are left in place, so toString's hex dump still shows them after clear.
        count = 0;
        full = false;
    }

    @Override
    public String toString() {
        // Labels go in the order 1, 2, 0 around the hex array, the count and the full flag.
        return labels[1] + ArrayUtils.toHexString(items) + labels[2] + count + labels[0] + full + '}';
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
                descriptorChars[i] ^= "lY\u007FX8"
                        .charAt(i % 5);
            }

            stringBuilder[position] = new String(descriptorChars).intern();
        }
        labels = stringBuilder;
    }
}
