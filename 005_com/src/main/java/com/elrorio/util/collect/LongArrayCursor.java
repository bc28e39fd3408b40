package com.elrorio.util.collect;

public class LongArrayCursor extends AbstractLongCursor {

    private final boolean reversed;
    private int consumed;
    private static final String[] STRINGS;

    // Decodes the string table used by toString.
    static {
        String[] decoded = new String[2];
        int decodedCount = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0007';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, Math.min(offset + chunkLength, data.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 58;
                        break;
                    case 1:
                        key = 72;
                        break;
                    case 2:
                        key = 114;
                        break;
                    case 3:
                        key = 6;
                        break;
                    case 4:
                        key = 32;
                        break;
                    case 5:
                        key = 63;
                        break;
                    default:
                        key = 68;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (106 ^ key));
            }
            decoded[decodedCount++] = new String(chars).intern();
            if ((offset += chunkLength) >= dataLength) {
                break;
            }
            chunkLength = data.charAt(offset);
        }
        STRINGS = decoded;
    }

    public LongArrayCursor(long[] values, int length, boolean reversed) {
        super(values, reversed ? length : 0, reversed ? values.length : length);
        this.reversed = reversed;
    }

    @Override
    public boolean hasNext() {
        return consumed < end;
    }

    @Override
    public long next() {
        long value = super.next();
        consumed++;
        rewind();
        return value;
    }

    @Override
    public void reset() {
        super.reset();
        consumed = 0;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append(STRINGS[1])
                .append(reversed)
                .append(STRINGS[0])
                .append(consumed)
                .append('}')
                .toString();
    }

    // A wrapped buffer continues from the start of the array.
    private void rewind() {
        if (index >= values.length && reversed) {
            index = 0;
        }
    }
}
