package com.elrorio.util.collect;

import com.elrorio.util.ArrayUtils;

import java.util.Iterator;

/**
 * Fixed-capacity ring buffer.
 *
 * @param <T> Element type.
 */
public class RingBuffer<T> implements Iterable<T> {

    private final T[] elements;
    private int head;
    private boolean wrapped;
    private static final String[] LABELS;

    // Decodes the packed label strings used by toString().
    static {
        String[] labels = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000b';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 91;
                        break;
                    case 1:
                        key = 108;
                        break;
                    case 2:
                        key = 105;
                        break;
                    case 3:
                        key = 106;
                        break;
                    case 4:
                        key = 40;
                        break;
                    case 5:
                        key = 27;
                        break;
                    default:
                        key = 33;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (103 ^ key));
            }
            labels[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        LABELS = labels;
    }

    public RingBuffer(int capacity) {
        this.elements = (T[]) new Object[capacity];
    }

    public void add(T element) {
        elements[head++] = element;
        markWrapped();
    }

    @Override
    public Iterator<T> iterator() {
        return new RingBufferIterator<T>(elements, head, wrapped);
    }

    /**
     * @return Ring buffer capacity.
     */
    public int capacity() {
        return elements.length;
    }

    /**
     * @return Current number of elements.
     */
    public int size() {
        int registry = IteratorUtils.getMode();
        if (registry == 0) {
            return wrapped ? elements.length : head;
        }
        return head;
    }

    /**
     * @return 'true' if buffer is empty, 'false' otherwise.
     */
    public boolean isEmpty() {
        int flag = IteratorUtils.getMode();
        int count = size();
        if (flag == 0) {
            count = count == 0 ? 1 : 0;
        }
        return (count & 1) != 0;
    }

    /**
     * Clears all elements and resets position.
     */
    public void clear() {
        head = 0;
        int flag = IteratorUtils.guardMode();
        wrapped = false;
        for (int i = 0; i < elements.length; i++) {
            elements[i] = null;
            if (flag == 0) {
                break;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        return builder.append(LABELS[2]).append(ArrayUtils.toArrayString(elements)).append(LABELS[1]).append(head).append(LABELS[0]).append(wrapped).append('}').toString();
    }

    private void markWrapped() {
        int flag = IteratorUtils.guardMode();
        if (flag != 0) {
            if (head < elements.length) {
                return;
            }
            head = 0;
        }
        wrapped = true;
    }

}
