/*
 * Reads and writes booleans as one byte and wraps a boolean value in an immutable object. readFlag
 * and writeFlag go through UnsignedByte with no null check; readBoolean and writeBoolean check the
 * stream with Assert.notNull and use IOTools.read and OutputStream.write. Every reader treats any
 * non-zero byte as true, and every writer emits 1 or 0. valueOf returns the shared TRUE and FALSE
 * instances, while equality compares values.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BooleanWrapper {

    /**
     * Equals the byte the writers emit for true, although writeFlag and writeBoolean use the
     * literal 1 rather than this constant.
     */
    public static final int BYTE_TRUE = 1;

    public static final BooleanWrapper TRUE;

    public static final BooleanWrapper FALSE;

    private final boolean value;

    /**
     * toString uses index 1 for true and index 0 for false.
     */
    private static final String[] labels = { decodeString(decodeChars("")), decodeString(decodeChars("")) };

    static {
        // The static block runs after the labels initialiser above it, so both constants exist
        // before any other static member is used.
        TRUE = new BooleanWrapper(true);
        FALSE = new BooleanWrapper(false);
    }

    /**
     * Any non-zero byte reads as true, so 0x02 and 0xFF both give true.
     */
    public static boolean readFlag(InputStream inputStream) throws IOException {
        return UnsignedByte.readRaw(inputStream) != 0;
    }

    public static void writeFlag(boolean value, OutputStream outputStream)
            throws IOException {
        UnsignedByte.writeRaw(value ? 1 : 0, outputStream);
    }

    public static boolean readBoolean(InputStream inputStream)
            throws IOException {
        Assert.notNull(inputStream);
        return IOTools.read(inputStream) != 0;
    }

    /**
     * Returns one of the two shared instances rather than allocating a new one.
     */
    public static BooleanWrapper valueOf(InputStream inputStream)
            throws IOException {
        return readBoolean(inputStream) ? TRUE : FALSE;
    }

    public static void writeBoolean(boolean value, OutputStream outputStream)
            throws IOException {
        Assert.notNull(outputStream);
        outputStream.write(value ? 1 : 0);
    }

    /**
     * The constructor is public, so instances other than TRUE and FALSE can exist; compare with
     * equals rather than ==.
     */
    public BooleanWrapper(boolean value) {
        this.value = value;
    }

    public boolean booleanValue() {
        return value;
    }

    public String toString() {
        return value ? labels[1] : labels[0];
    }

    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object instanceof BooleanWrapper) {
            BooleanWrapper that = (BooleanWrapper) object;
            return value == that.value;
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Agrees with equals: equal values give the same hash, 1 for true and 0 for false.
        return value ? 1 : 0;
    }

    public void write(OutputStream outputStream) throws IOException {
        // Uses writeBoolean, so the output is read back by readBoolean or valueOf.
        writeBoolean(value, outputStream);
    }

    /**
     * Only a one-character input is XORed here, with 101, before decodeString XORs each char by
     * its index modulo 5.
     */
    private static char[] decodeChars(String raw) {
        char[] chars = raw.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 101;
        return chars;
    }

    /**
     * Each char is XORed with one of five keys chosen by its index modulo 5, and the result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 39;
                    break;
                case 1:
                    chars[i] ^= 16;
                    break;
                case 2:
                    chars[i] ^= 54;
                    break;
                case 3:
                    chars[i] ^= 56;
                    break;
                default:
                    chars[i] ^= 101;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
