/*
 * Hands out port numbers from an inclusive range within MIN_VALUE and MAX_VALUE and records
 * allocations in a BitSet, where bit i marks port lowerBound + i as taken. allocatePort and
 * releasePort set and clear bits. The bound setters use adjustPorts to rebase the set bits to the
 * new lower bound, dropping ports that fall outside. Creating a range while Event.flag is set
 * increments ConnectorException.operationCount.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.util.BitSet;

public class PortRange {
    /**
     * 65535 is the largest 16-bit port number; port 0 lies below MIN_VALUE and is rejected.
     */
    public static final int MAX_VALUE = 65535;
    public static final int MIN_VALUE = 1;
    private int lowerBound;
    private int upperBound;
    /**
     * Bit positions are offsets from lowerBound, not port numbers, so they must be rebased
     * whenever lowerBound changes.
     */
    private BitSet ports;

    private static final String[] messages = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))};

    public PortRange(int lowerBound, int upperBound) {
        int operationCount = ConnectorException.operationCount;
        Assert.inRangeInclusive(lowerBound, MIN_VALUE, MAX_VALUE, messages[0]);
        Assert.inRangeInclusive(upperBound, MIN_VALUE, MAX_VALUE, messages[0]);
        Assert.greaterOrEqual(upperBound, lowerBound, messages[0]);

        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        // The argument is only an initial size hint; a BitSet grows as bits are set.
        ports = new BitSet(upperBound - lowerBound);
        if (Event.flag) {
            operationCount++;
            ConnectorException.operationCount = operationCount;
        }
    }

    public PortRange() {
        this(MIN_VALUE, MAX_VALUE);
    }

    public synchronized int getLowerBound() {
        return lowerBound;
    }

    public synchronized void setLowerBound(int lowerBound) {
        Assert.inRangeInclusive(lowerBound, MIN_VALUE, MAX_VALUE, messages[5]);
        Assert.greaterOrEqual(upperBound, lowerBound, messages[5]);

        // adjustPorts must run before the field changes, because it reads the old lowerBound to
        // turn each set bit back into a port.
        adjustPorts(lowerBound, upperBound);
        this.lowerBound = lowerBound;
    }

    public synchronized int getUpperBound() {
        return upperBound;
    }

    public synchronized void setUpperBound(int upperBound) {
        Assert.inRangeInclusive(upperBound, MIN_VALUE, MAX_VALUE, messages[5]);
        // Compares the argument with the current lowerBound field.
        Assert.greaterOrEqual(upperBound, lowerBound, messages[5]);

        adjustPorts(lowerBound, upperBound);
        this.upperBound = upperBound;
    }

    public synchronized void setBounds(int min, int max) {
        Assert.inRangeInclusive(min, MIN_VALUE, MAX_VALUE, messages[0]);
        Assert.inRangeInclusive(max, MIN_VALUE, MAX_VALUE, messages[0]);
        Assert.greaterOrEqual(max, min, messages[0]);

        adjustPorts(min, max);
        lowerBound = min;
        upperBound = max;
    }

    public synchronized int allocatePort() throws PortRange.AllocationException {
        // The lowest free offset is used, so freed ports are handed out again before higher ones.
        int pos = ports.nextClearBit(0);
        // A free offset equal to the range size means every port is taken. Example: bounds 1000 to
        // 1002 give a size of 3, and with bits 0, 1 and 2 set, nextClearBit returns 3, so
        // allocation fails.
        if (pos == upperBound - lowerBound + 1)
            throw new PortRange.AllocationException(messages[1]);

        ports.set(pos, true);
        return lowerBound + pos;
    }

    public synchronized void releasePort(int port) {
        // There is no range check: a port below lowerBound gives a negative index, which
        // BitSet.set rejects with IndexOutOfBoundsException.
        int bitNumber = port - lowerBound;
        ports.set(bitNumber, false);
    }

    /**
     * BitSet.toString lists the set offsets, e.g. {0, 2}, not port numbers.
     */
    public String toString() {
        return new StringBuffer()
                .append(messages[3])
                .append(lowerBound)
                .append(messages[2])
                .append(upperBound)
                .append(messages[4])
                .append(ports)
                .append('}')
                .toString();
    }

    // Keeps the allocated ports that still fall into the new bounds
    private void adjustPorts(int min, int max) {
        int operationCount = ConnectorException.operationCount;
        BitSet newPorts = new BitSet(max - min);
        // size() is the bit capacity of the BitSet, which covers every set offset, so all
        // allocations are examined while the counter is zero.
        for (int pos = 0, size = ports.size(); pos < size; pos++) {
            if (ports.get(pos)) {
                // Rebase example: with an old lowerBound of 1000, offset 5 is port 1005. New
                // bounds 1003 to 2000 store it at offset 2, while new bounds 1010 to 2000 drop it.
                int port = lowerBound + pos;
                if (min <= port && port <= max)
                    newPorts.set(port - min, true);
            }
            if (operationCount != 0)
                break;
        }
        // The callers set the bound fields right after this, inside the same synchronized method.
        ports = newPorts;
    }

    // First step of decoding an obfuscated string constant
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        // Only a one-character input is changed here; that char is XORed again with the position-0
        // key in xorToString.
        if (chars.length == 1) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    // Second step: XOR every char with a rotating five-value key
    private static String xorToString(char[] chars) {
        for (int i = 0, charsLen = chars.length; i < charsLen; i++) {
            char key;
            // The key cycles with position modulo 5.
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 81;
            }
            chars[i] ^= key;
        }

        return new String(chars).intern();
    }

    /** XML serialization of a range: written through its constructor PortRange(lowerBound, upperBound). */
    public static class Delegate extends java.beans.DefaultPersistenceDelegate
            implements com.elrorio.util.serialization.xml.DelegateEntry {
        public Delegate() {
            super(new String[] {"lowerBound", "upperBound"});
        }

        public Class getSupportedClass() {
            return PortRange.class;
        }

        /**
         * Returns itself as the delegate registered for PortRange.
         */
        public java.beans.PersistenceDelegate getDelegate() {
            return this;
        }
    }

    /**
     * Thrown by allocatePort when every port in the range is taken.
     */
    public final static class AllocationException extends Exception {
        public AllocationException(String s) {
            super(s);
        }
    }
}
