package com.elrorio.util.net;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ArgChecks;

import java.util.BitSet;

public class PortPool {
    public static final int MIN_PORT = 1;
    public static final int MAX_PORT = '\uffff';
    private int min;
    private int max;
    private BitSet allocated;
    private static final String[] strings;

    public PortPool(int min, int max) {
        ArgChecks.checkInRange(min, 1L, 65535L, strings[1]);
        ArgChecks.checkInRange(max, 1L, 65535L, strings[1]);
        ArgChecks.checkGreaterOrEqual(max, min, strings[1]);
        this.min = min;
        this.max = max;
        this.allocated = new BitSet(max - min);
        if (Message.getMarker() == null) {
            TransportAddress.setGuard(new int[4]);
        }
    }

    public PortPool() {
        this(1, '\uffff');
    }

    public synchronized int getMin() {
        return this.min;
    }

    public synchronized void setMin(int min) {
        ArgChecks.checkInRange(min, 1L, 65535L, strings[7]);
        ArgChecks.checkGreaterOrEqual(this.max, min, strings[7]);
        this.rebase(min, this.max);
        this.min = min;
    }

    public synchronized int getMax() {
        return this.max;
    }

    public synchronized void setMax(int max) {
        ArgChecks.checkInRange(max, 1L, 65535L, strings[0]);
        ArgChecks.checkGreaterOrEqual(max, this.min, strings[7]);
        this.rebase(this.min, max);
        this.max = max;
    }

    public synchronized void setRange(int min, int max) {
        ArgChecks.checkInRange(min, 1L, 65535L, strings[6]);
        ArgChecks.checkInRange(max, 1L, 65535L, strings[1]);
        ArgChecks.checkGreaterOrEqual(max, min, strings[1]);
        this.rebase(min, max);
        this.min = min;
        this.max = max;
    }

    public synchronized int allocate() throws TransportException {
        int[] flags = TransportAddress.getGuard();
        int port = this.allocated.nextClearBit(0);
        int capacity = this.max - this.min + 1;
        if (flags != null) {
            return port + capacity;
        }
        if (port == capacity) {
            throw new TransportException(strings[4]);
        }
        this.allocated.set(port, true);
        return this.min + port;
    }

    public synchronized void release(int port) {
        port -= this.min;
        this.allocated.set(port, false);
    }

    @Override
    public String toString() {
        return new StringBuilder().append(strings[3]).append(this.min).append(strings[5]).append(this.max).append(strings[2]).append(this.allocated).append('}').toString();
    }

    private void rebase(int newMin, int newMax) {
        BitSet allocation = new BitSet(newMax - newMin);
        int[] flags = TransportAddress.getGuard();
        int size = this.allocated.size();

        if (flags == null) {
            // keep only the allocated ports that still fall inside the new range
            for (int i = 0; i < size; ++i) {
                if (this.allocated.get(i)) {
                    int port = this.min + i;
                    if (newMin <= port && port <= newMax) {
                        allocation.set(port - newMin, true);
                    }
                }
            }
        }

        this.allocated = allocation;
    }

    static {
        // strings are stored XOR-encoded in length-prefixed chunks
        String[] decoded = new String[8];
        int count = unpack("", '\n', 24, decoded, 0);
        unpack("", '\u000b', 26, decoded, count);
        strings = decoded;
    }

    private static int unpack(String packed, int chunkLength, int key, String[] target, int count) {
        int packedLength = packed.length();
        int index = -1;

        while (true) {
            index++;
            target[count++] = decode(packed.substring(index, Math.min(index + chunkLength, packed.length())), key);
            index += chunkLength;
            if (index >= packedLength) {
                return count;
            }
            chunkLength = packed.charAt(index);
        }
    }

    private static String decode(String value, int key) {
        char[] chars = value.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 90;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 24;
                    break;
                case 3:
                    mask = 125;
                    break;
                case 4:
                    mask = 107;
                    break;
                case 5:
                    mask = 105;
                    break;
                default:
                    mask = 120;
            }

            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }

        return new String(chars).intern();
    }
}
