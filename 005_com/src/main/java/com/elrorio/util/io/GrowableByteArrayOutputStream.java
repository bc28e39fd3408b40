package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.ArrayUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class GrowableByteArrayOutputStream extends OutputStream {

	public static final int DEFAULT_CAPACITY = 128;

    private byte[] buf;
    private int count;
    private static int[] state;
    private static final String[] strings;

    // Decodes the obfuscated string constants.
    static {
        String[] decoded = new String[4];
        int index = 0;
        String packed = "";
        int packedLength = packed.length();
        int[] initialState = new int[4];
        char chunkLength = '\u000b';
        setState(initialState);
        int position = -1;
        int key = 110;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 42;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 4;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[index++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // second packed block, decoded with another key
            packed = "";
            packedLength = packed.length();
            chunkLength = '\r';
            position = -1;
            key = 84;
            lastPart = true;
        }
        strings = decoded;
    }

    public GrowableByteArrayOutputStream(byte[] buf, int size) {
        ArgChecks.checkNotNull(buf);
        this.buf = buf;
        ArgChecks.checkInRange(size, 0L, buf.length, strings[2]);
        this.count = size;
    }

    public GrowableByteArrayOutputStream(byte[] buf) {
        this(buf, 0);
    }

    public GrowableByteArrayOutputStream(int initialCapacity) {
        this(new byte[initialCapacity]);
    }

    public GrowableByteArrayOutputStream() {
        this(DEFAULT_CAPACITY);
    }

    public GrowableByteArrayOutputStream wrap(byte[] newBuffer, int newSize) {
        buf = newBuffer;
        count = newSize;
        return this;
    }

    @Override
    public void write(int b) {
        int minCapacity = count + 1;
        ensureCapacity(minCapacity);
        buf[count] = (byte) b;
        count = minCapacity;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        int toCapacity = count + len;
        ensureCapacity(toCapacity);
        System.arraycopy(b, off, buf, count, len);
        count = toCapacity;
    }

    @Override
    public void close() {}

    public byte[] getBuffer() {
        return buf;
    }

    public int size() {
        return count;
    }

    public GrowableByteArrayOutputStream setSize(int size) {
        ArgChecks.checkGreaterOrEqual(size, 0L, strings[1]);
        ensureCapacity(size);
        count = size;
        return this;
    }

    public GrowableByteArrayOutputStream discardFirst(int count) {
				int[] s = getState();
				int usedCount = count;
				if (s != null) {
					if (usedCount == 0) {
						return this;
					}
					usedCount = this.count - count;
				}
        int newCount = usedCount;
				if (s != null) {
					if (newCount == 0) {
						reset();
						if (s != null) return this;
					}
					ArrayUtils.copy(buf, count, buf, 0, newCount);
				}
        this.count = newCount;
        return this;
    }

    public GrowableByteArrayOutputStream reset() {
        count = 0;
        return this;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(buf, 0, count);
    }

    public byte[] toByteArray() {
        return ArrayUtils.copyRange(buf, 0, count);
    }

    public boolean isEmpty() {
				int[] s = getState();
				int flag = count;
				if(s != null) {
					int empty = count == 0 ? 1 : 0;
					flag = empty;
				}
        return (flag & 0x1) != 0;
    }

    public String decode(Charset charset) throws UnsupportedEncodingException {
        return new String(buf, 0, count, charset);
    }

    @Override
    public String toString() {
        return new StringBuilder().append(strings[3]).append(buf.length).append(strings[0]).append(count).append('}').toString();
    }

    private void ensureCapacity(int minCapacity) {
				int[] s = getState();
				int newCapacityLength = minCapacity;
				int currentBufferLength = buf.length;
				if(s != null) {
					if (minCapacity <= buf.length) return;
					newCapacityLength = buf.length * 2;
					currentBufferLength = minCapacity;
				}
        int newCapacity = Math.max(newCapacityLength, currentBufferLength);
        buf = ArrayUtils.copy(buf, 0, new byte[newCapacity], 0, count);
    }

    public static void setState(int[] state) {
        GrowableByteArrayOutputStream.state = state;
    }

    public static int[] getState() {
        return state;
    }
}
