package com.elrorio.util.buffers;

import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * This buffer is originally based on a main memory storage (<code>MemoryBuffer</code>)
 * but being populated by user can change itself to a temporary file based storage
 * (<code>FileBuffer</code>). The switching will occur when the buffer is told to write
 * the amount of bytes that will cause the buffer size to exceed the given memory
 * boundary.
 */
public class AdaptiveBuffer implements Buffer {

    private final int maxMemorySize;
    private int written;
    private Buffer impl;
    private boolean changed;

    /**
     * Creates a new instance with the given memory boundary in bytes.
     * @param maxMemorySize the maximum amount of memory to use by this buffer in bytes,
     * must be greater than zero
     */
    public AdaptiveBuffer(int maxMemorySize) {
        Assert.greater(maxMemorySize, 0L, errorMessage);
        this.maxMemorySize = maxMemorySize;
        this.impl = new MemoryBuffer();
    }

    public int read() throws IOException {
        return impl.read();
    }

    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    public int read(byte[] bytes, int offset, int length) throws IOException {
        return impl.read(bytes, offset, length);
    }

    public long available() {
        return impl.available();
    }

    public long getReadIndex() {
        return impl.getReadIndex();
    }

    public void setReadIndex(long readIndex) {
        impl.setReadIndex(readIndex);
    }

    public void write(int b) throws IOException {
        changeImplementation(1);
        impl.write(b);
        written++;
    }

    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int offset, int length) throws IOException {
        changeImplementation(length);
        impl.write(bytes, offset, length);
        written += length;
    }

    public long getWriteIndex() {
        return impl.getWriteIndex();
    }

    public void resetWrite() {
        impl.resetWrite();
    }

    public void close() {
        impl.close();
    }

    private void changeImplementation(int allocationSize) throws IOException {
        int counter = BufferOutputStream.counter;
        if (!changed && written + allocationSize > maxMemorySize) {
            Buffer temp = new FileBuffer();
            long readIndex = getReadIndex();
            impl.setReadIndex(0L);
            int b;
            while ((b = impl.read()) != -1) {
                temp.write(b);
                if (counter != 0) {
                    break;
                }
            }
            temp.setReadIndex(readIndex);
            impl = temp;
            changed = true;
        }
    }

    private static final String errorMessage = decodeString(decodeChars(""));

    // XOR-decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
