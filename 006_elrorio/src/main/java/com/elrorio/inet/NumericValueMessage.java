/*
 * Wraps a byte array as a command and exposes it both raw and as a BigInteger. Its parameter
 * string shows the id and a hex rendering of the bytes, and accept dispatches to a
 * NumericValueHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

public final class NumericValueMessage extends Command {

    private final byte[] bytes;
    private static final String[] strings = {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    public NumericValueMessage(Session binding, byte[] bytes) {
        super(binding);
        Assert.notNull(bytes);
        this.bytes = bytes;
    }

    /**
     * Returns the array held since construction, not a copy, so changes to it alter the value this
     * message reports.
     */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Reads the bytes as a big-endian two's-complement number and builds a new BigInteger on each
     * call: {0x01, 0x00} gives 256 and {(byte) 0xFF} gives -1. An empty array makes BigInteger
     * throw NumberFormatException.
     */
    public BigInteger getValue() {
        return new BigInteger(bytes);
    }

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        return new StringBuffer().append(strings[0]).append(id).append(strings[1]).append(new HexFormat().format(bytes)).toString();
    }

    /**
     * Throws ClassCastException if the handler is not a NumericValueHandler.
     */
    protected void accept(EventHandler handler) {
        ((NumericValueHandler) handler).onNumericValue(this);
    }

    // Decodes an encoded string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
