package com.elrorio.util.collect;

import com.elrorio.util.ArrayUtils;

/**
 * Fixed-capacity int ring buffer.
 */
public class IntRingBuffer {

    private final int[] values;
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
                        key = 124;
                        break;
                    case 1:
                        key = 70;
                        break;
                    case 2:
                        key = 27;
                        break;
                    case 3:
                        key = 112;
                        break;
                    case 4:
                        key = 8;
                        break;
                    case 5:
                        key = 30;
                        break;
                    default:
                        key = 93;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (53 ^ key));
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

    public IntRingBuffer(int capacity) {
        this.values = new int[capacity];
    }

    public void add(int value) {
        values[head++] = value;
        markWrapped();
    }

    public IntCursor cursor() {
        return new IntRingCursor(values, head, wrapped);
    }

    /**
     * @return Ring buffer capacity.
     */
    public int capacity() {
        return values.length;
    }

    /**
     * @return Current number of values.
     */
    public int size() {
        int flag = IteratorUtils.getMode();
        if (flag == 0) {
            return wrapped ? values.length : head;
        }
        return head;
    }

    /**
     * @return 'true' if buffer is empty, 'false' otherwise.
     */
    public boolean isEmpty() {
        int flag = IteratorUtils.guardMode();
        int count = size();
        if (flag != 0) {
            count = count == 0 ? 1 : 0;
        }
        return (count & 1) != 0;
    }

    /**
     * Clears all values and resets position.
     */
    public void clear() {
        head = 0;
        wrapped = false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        return builder.append(LABELS[2]).append(ArrayUtils.toHexString(values)).append(LABELS[0]).append(head).append(LABELS[1]).append(wrapped).append('}').toString();
    }

    private void markWrapped() {
        int flag = IteratorUtils.guardMode();
        if (flag != 0) {
            if (head < values.length) {
                return;
            }
            head = 0;
        }
        wrapped = true;
    }

}
