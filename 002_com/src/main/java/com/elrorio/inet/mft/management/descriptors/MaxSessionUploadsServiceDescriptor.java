/*
 * Holds one positive count limit. A stored zero means unset and reads back as DEFAULT_VALUE. The
 * value constructor goes through the same checking setter, so any value set explicitly is above
 * zero.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxSessionUploadsServiceDescriptor implements ServiceDescriptor
{
    /**
     * Returned by getValue whenever no positive value has been stored.
     */
    public static final int DEFAULT_VALUE = 1000;

    private int value;

    /**
     * Delegates to setValue, so construction with zero or a negative count is rejected the same
     * way a later update would be.
     */
    public MaxSessionUploadsServiceDescriptor(int value)
    {
        setValue(value);
    }

    /**
     * Leaves value at zero, which getValue reports as DEFAULT_VALUE.
     */
    public MaxSessionUploadsServiceDescriptor()
    {
    }

    public int getValue()
    {
        // Zero can only come from the no-argument constructor, since setValue rejects it. For
        // example, a fresh no-argument instance returns 1000, while one built with 50 returns 50.
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(int value)
    {
        // The check runs before the assignment, so the field changes only after Assert accepts a
        // value above zero.
        Assert.greater(value, 0L, strings[0]);
        this.value = value;
    }

    public String toString()
    {
        // Every instance returns the same entry from the class's string table, whatever its value.
        return strings[1];
    }

    private static final String[] strings = new String[]{decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};

    private static char[] toCharBuffer(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) buf[0] ^= (char) 92;
        return buf;
    }

    private static String decodeString(char[] buf) {
        for (int i = 0, length = buf.length; length > i; i++)
            switch (i%5) {
            case 0: buf[i] ^= (char) 109; break;
            case 1: buf[i] ^= (char) 83; break;
            case 2: buf[i] ^= (char) 114; break;
            case 3: buf[i] ^= (char) 74; break;
            default: buf[i] ^= (char) 92; break;
        }
        return new String(buf).intern();
    }
}
