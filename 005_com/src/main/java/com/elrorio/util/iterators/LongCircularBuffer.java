package com.elrorio.util.iterators;

import com.elrorio.util.ArrayUtils;

/**
 * Long buffer stored as a circular buffer.
 */
public class LongCircularBuffer {
    private final long[] items;

    private int count;
    private boolean full;

    public LongCircularBuffer(int capacity) {
        items = new long[capacity];
    }

    public void add(long item) {
        items[count++] = item;
        advance();
    }

    public LongIterator iterator() {
        return new LongCircularBufferIterator(items, count, full);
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
        count = 0;
        full = false;
    }

    @Override
    public String toString() {
        return labels[0] + ArrayUtils.toHexString(items) + labels[2] + count + labels[1] + full + '}';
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
                descriptorChars[i] ^= "\\\u000E7.\u0012"
                        .charAt(i % 5);
            }

            stringBuilder[position] = new String(descriptorChars).intern();
        }
        labels = stringBuilder;
    }
}
