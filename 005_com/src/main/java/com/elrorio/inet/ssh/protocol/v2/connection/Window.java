/*
 * Tracks a flow-control window whose positive initial size also becomes its fixed maximum.
 * increase adds any delta, decrease subtracts with the result held at zero, and space reports how
 * far the current size lies below the maximum.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.util.ArgChecks;

public class Window {

    /**
     * Set once to the initial size; space measures against it.
     */
    private final long maxSize;
    /**
     * Declared volatile so a read from another thread sees the latest written value.
     */
    private volatile long currentSize;
    private static final String[] strings;

    static {
        // Three slots: index 0 labels the constructor check, and 1 and 2 are the text pieces used
        // by toString.
        String[] decoded = new String[3];
        decode("", 15, 39, decoded, 0);
        strings = decoded;
    }

    // Decodes length-prefixed, XOR-masked chunks of data into the target table.
    private static int decode(String data, int length, int key, String[] target, int count) {
        // Same chunk format as the decoder in SessionConnector, with its own seven-step mask
        // cycle.
        int position = 0;
        while (true) {
            char[] chars = data.substring(position, Math.min(position + length, data.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 40;
                        break;
                    case 1:
                        mask = 124;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 33;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            target[count++] = new String(chars).intern();
            position += length;
            if (position >= data.length()) {
                return count;
            }
            length = data.charAt(position);
            position++;
        }
    }

    public Window(long initialSize) {
        // The initial size must be greater than zero; the window starts full, so space returns 0
        // at first.
        ArgChecks.checkGreaterThan(initialSize, 0L, strings[0]);
        this.maxSize = initialSize;
        this.currentSize = initialSize;
    }

    public void increase(long delta) {
        currentSize += delta;
    }

    public void decrease(int delta) {
        // The amount removed is capped at the current size, so the result stops at zero: with a
        // size of 10 and a delta of 25, only 10 is removed.
        currentSize -= Math.min(currentSize, delta);
    }

    public long size() {
        return currentSize;
    }

    public long space() {
        // Clamped at zero, so a size pushed above the maximum by increase reports no space instead
        // of a negative value; with a maximum of 100 and a size of 30 it returns 70.
        return Math.max(maxSize - currentSize, 0L);
    }

    @Override
    public String toString() {
        return new StringBuilder().append(strings[2])
                                  .append(maxSize)
                                  .append(strings[1])
                                  .append(currentSize)
                                  .append('}')
                                  .toString();
    }
}
