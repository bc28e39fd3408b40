package com.elrorio.util.collect;

import com.elrorio.util.ArrayUtils;

public class LongBuffer {

    private final long[] values;
    private int count;
    private boolean full;
    private static final String[] STRINGS;

    // Decodes the string table used by toString.
    static {
        String[] decoded = new String[3];
        int decodedCount = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u000b';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, Math.min(offset + chunkLength, data.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 121;
                        break;
                    case 1:
                        key = 124;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 67;
                        break;
                    case 4:
                        key = 36;
                        break;
                    case 5:
                        key = 105;
                        break;
                    default:
                        key = 9;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (95 ^ key));
            }
            decoded[decodedCount++] = new String(chars).intern();
            if ((offset += chunkLength) >= dataLength) {
                break;
            }
            chunkLength = data.charAt(offset);
        }
        STRINGS = decoded;
    }

    public LongBuffer(int length) {
        this.values = new long[length];
    }

    public void add(long value) {
        values[count++] = value;
        markFull();
    }

    public LongCursor cursor() {
        return new LongArrayCursor(values, count, full);
    }

    public int capacity() {
        return values.length;
    }

    public int size() {
        return full ? values.length : count;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public void clear() {
        count = 0;
        full = false;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append(STRINGS[2])
                .append(ArrayUtils.toHexString(values))
                .append(STRINGS[1])
                .append(count)
                .append(STRINGS[0])
                .append(full)
                .append('}')
                .toString();
    }

    // Wraps around to the start once the end of the array is reached.
    private void markFull() {
        if (count >= values.length) {
            full = true;
            count = 0;
        }
    }
}
