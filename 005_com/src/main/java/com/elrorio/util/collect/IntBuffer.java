/*
 * A ring buffer of primitive ints with the same wrap logic as FixedObjectBuffer. add stores at the
 * write position; at the end of the array it sets full and returns the position to 0, so the
 * oldest values are overwritten next. getSize reports how many values are held, capped at capacity
 * once full. iterator passes the array, the current position and the full flag to an
 * IntBufferIterator. Values are stored as ints without boxing.
 */
package com.elrorio.util.collect;

import com.elrorio.util.ArrayUtils;

public class IntBuffer {
    private final int[] values;
    private int size;
    private boolean full;

    public IntBuffer(int capacity) {
        values = new int[capacity];
    }

    public void add(int value) {
        // The write comes before the wrap check, so with capacity 0 the first add throws
        // ArrayIndexOutOfBoundsException. With capacity 2, adds of 5, 6, 7 leave values {7, 6},
        // size 1 and full true.
        values[size++] = value;
        updateFull();
    }

    public IntIterator iterator() {
        return new IntBufferIterator(values, size, full);
    }

    public int getCapacity() {
        return values.length;
    }

    public int getSize() {
        // Once the buffer is full the raw position no longer counts items, so capacity is reported
        // instead. Capacity 2 after three adds gives 2, not 1.
        return full? values.length : size;
    }

    public boolean isEmpty() {
        return !(getSize() != 0);
    }

    public void clear() {
        // Values stay in the array; only the counters return to the empty state, so the next add
        // starts at slot 0.
        size = 0;
        full = false;
    }

    @Override
    public String toString() {
        // All slots are rendered in hex through ArrayUtils.toHexString, and table slots are used
        // in the order 1, 0, 2.
        return messages[1] + ArrayUtils.toHexString(values) + messages[0] + size + messages[2] + full + '}';
    }

    // wraps the write position once the end of the array is reached
    private void updateFull() {
        if (size >= values.length) {
            full = true;
            size = 0;
        }
    }

    // decodes the message table
    static {
        // Three XOR passes, with keys 91, 46, 30, 118, 109 repeating by position mod 5, set slots
        // 0, 1 and 2 in turn.
        String[] strings = new String[3];
        String[] strings1 = strings;
        int n = 0;
        String string = "";
        int n2 = -1;

        decode:
        while (true) {
            int n3 = n2;
            char[] charArray = string.toCharArray();
            int length = charArray.length;
            int n4 = length;
            char[] array = charArray;
            for (int i = 0; n4 > i; i++) {
                char[] array2 = array;
                int n5 = i;
                int key;
                switch (i % 5) {
                    case 0:
                        key = 91;
                        break;
                    case 1:
                        key = 46;
                        break;
                    case 2:
                        key = 30;
                        break;
                    case 3:
                        key = 118;
                        break;
                    default:
                        key = 109;
                }
                array2[n5] = (char) (array[i] ^ key);
            }
            string = new String(array).intern();
            switch (n3) {
                case 0:
                    strings1[n] = string;
                    strings1 = strings;
                    n = 2;
                    string = "";
                    n2 = 1;
                    continue;
                case 1:
                    strings1[n] = string;
                    break decode;
            }
            strings1[n] = string;
            strings1 = strings;
            n = 1;
            string = "";
            n2 = 0;
        }
        messages = strings;
    }

    private static final String[] messages;
}
