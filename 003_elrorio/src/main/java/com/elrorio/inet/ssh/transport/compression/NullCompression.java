/*
 * A compression step that leaves data unchanged. The whole-array update returns the same array
 * object, while the ranged update copies the requested slice into a new array and may bump a
 * counter shared through Compression.
 */
package com.elrorio.inet.ssh.transport.compression;

import com.elrorio.util.ArgChecks;

public final class NullCompression extends Compression {
    public static final String ALGORITHM;

    // decodes the XOR-masked algorithm name
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        ALGORITHM = new String(chars).intern();
    }

    public NullCompression() {
        super(ALGORITHM);
    }

    @Override
    public byte[] update(byte[] bytes) {
        // The caller gets back its own array, not a copy, so changes to one show up in the other.
        return bytes;
    }

    @Override
    public byte[] update(byte[] bytes, int offset, int length) {
        int count = Compression.counter;
        // A negative length throws NegativeArraySizeException here, and arraycopy throws if offset
        // plus length runs past the source.
        byte[] decoded = new byte[length];
        System.arraycopy(bytes, offset, decoded, 0, decoded.length);
        // The counter in Compression goes up only when ArgChecks.countingEnabled is set.
        if (ArgChecks.countingEnabled) {
            count++;
            Compression.counter = count;
        }
        return decoded;
    }
}
