package com.elrorio.util;

import java.nio.charset.Charset;

/**
 * The <b>GrowableByteBuffer</b> class is a byte buffer whose
 * underlying array is expanded when there are not enough
 * remaining bytes for the data being added.
 */
public class GrowableByteBuffer {
    private byte[] buffer;
    private int position;

    /**
     * Creates a buffer with the provided amount of
     * anticipated bytes to add to this buffer.
     */
    public GrowableByteBuffer(int anticipatedLength) {
        buffer = new byte[anticipatedLength];
        position = 0;
    }

    /**
     * Returns current buffer
     */
    public byte[] getBuffer() {
        return this.buffer;
    }

    /**
     * Returns the position
     */
    public int getPosition() {
        return this.position;
    }

    /**
     * Returns the total capacity of the
     * underlying array.
     */
    public int capacity() {
        return buffer.length;
    }

    /**
     * Reserve space in this buffer.
     */
    public void reserveTo(int toPosition) {
        if (buffer.length < toPosition)
            ensureCapacity(toPosition - this.position);

        this.position = toPosition;
    }

    /**
     * The number of bytes left in the array.
     *
     * @return remaining
     */
    public int remaining() {
        return buffer.length - position;
    }

    /**
     * Makes sure there is at least the given amount
     * of remaining bytes in the array. If there is not,
     * then the array will be grown to fulfill this demand.
     * <p>
     * If the size desired is not currently available, then
     * a new byte array is created that is 50% larger than the
     * wanted size, and the previous elements are copied into
     * this new array.
     *
     * @param size 	The total amount of remaining bytes desired.
     */
    public void ensureCapacity(int size) {
        if (remaining() > size)
            return;

        byte[] temp = new byte[(int) ((buffer.length + (size - remaining())) * 1.5)];
        System.arraycopy(buffer, 0, temp, 0, position);

        buffer = temp;
    }

    /**
     * Append the given byte to the array. Automatically grows the array if necessary.
     *
     * @param value	The new byte to add.
     */
    public void append(byte value) {
        ensureCapacity(1);
        buffer[position] = value;
        position++;
    }

    /**
     * Appends bytes to the buffer.
     *
     * @param bytes		The array that the bytes are being copied from.
     * @param offset	The offset in the {@code bytes} array.
     * @param len		The total amount of bytes to copied from {@code bytes}.
     */
    public void append(byte[] bytes, int offset, int len) {
        ensureCapacity(len);
        System.arraycopy(bytes, offset, buffer, position, len);
        position = position + len;
    }

    /**
     * Appends bytes to the buffer.
     *
     * @param bytes The bytes to append.
     */
    public void append(byte[] bytes) {
        append(bytes, 0, bytes.length);
    }

    /**
     * Inserts the elements from bytes at the index specified.
     *
     * @param i			The position to inset the bytes.
     * @param bytes		The array containing the bytes to insert.
     * @param offset	The offset in the {@code bytes} array.
     * @param len		The total amount of bytes to copied from {@code bytes}.
     */
    public void insert(int i, byte[] bytes, int offset, int len) {
        int totalEnd = i + len;
        int targetTempLen = position - i;
        int remaining = (i + len + targetTempLen) - position;
        ensureCapacity(remaining);

        byte[] temp = buffer;

        System.arraycopy(temp, i, buffer, totalEnd, targetTempLen);
        System.arraycopy(bytes, offset, buffer, i, len);
    }

    /**
     * Return the value of the byte at index i.
     *
     * @param i The position to retrieve the byte.
     */
    public byte getByte(int i) {
        return buffer[i];
    }

    /**
     * Sets the byte at the specified location in the array to be the value provided.
     * If that location is at or past the current position, then the value is
     * appended at the current position instead.
     *
     * @param i		The position to inset the bytes.
     * @param value The byte to inset into the array.
     */
    public void setByte(byte value, int i) {
        if (i < position) {
            buffer[i] = value;
        } else {
            append(value);
        }
    }

    /**
     * Inserts the elements from bytes at the index specified. If the
     * insertion must go beyond the current position, then the array is
     * grown so that it can accommodate this insertion. Unlike {@code insert()}, this does
     * NOT move the existing buffer contents out of the way.
     * <p>
     * The buffer position is then set to {@code i + len}.
     *
     * @param put		The array containing the bytes to insert.
     * @param offset	The offset in the {@code put} array.
     * @param len		The total amount of bytes to copied from {@code put}.
     * @param i			The position to inset the bytes.
     */
    public void putBytes(byte[] put, int offset, int len, int i) {
        int expand = len - (position - i);

        if (expand > 0)
            ensureCapacity(expand);

        System.arraycopy(put, offset, buffer, i, len);
        position = i + len;
    }

    /**
     * Checks whether the given bytes are the start
     * of this bytebuffer. Only does the comparison up to
     * the end of start (starts.length).
     *
     * @param starts The bytes expected at the start of the buffer.
     */
    public boolean startsWith(byte[] starts) {
        int position = getPosition();
        if (position < starts.length) {
            return false;
        }

        for (int i = 0; i < starts.length; i++)
            if (starts[i] != this.getByte(i))
                return false;

        return true;
    }

    /**
     * Checks whether the given bytes are the end
     * of this bytebuffer. Only does the comparison up to
     * the end of end (ends.length). The comparison ends
     * at the position of this buffer.
     *
     * @param ends The bytes expected at the end of the buffer.
     */
    public boolean endsWith(byte[] ends) {
        int position = getPosition();
        if (position < ends.length) {
            return false;
        }

        for (int i = 0, i2 = getPosition() - ends.length; i < ends.length; i++, i2++)
            if (ends[i] != this.getByte(i2))
                return false;

        return true;
    }

    /**
     * Returns the index of the given byte, or -1 if it is not in the buffer.
     *
     * @param b	The byte to get the index of.
     */
    public int indexOf(byte b) {
        for (int i = 0; i < buffer.length; i++)
            if (b == buffer[i])
                return i;

        return -1;
    }

    /**
     * Returns the last index of the given byte, or -1 if it cannot be found.
     *
     * @param b	The byte to get the index of.
     */
    public int lastIndexOf(byte b) {
        for (int i = buffer.length - 1; i >= 0; i--)
            if (b == buffer[i])
                return i;

        return -1;
    }

    /**
     * Sets the position of this buffer.
     *
     * @param position
     * New value for position
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * remove a range from the buffer.
     *
     * @param start	The starting index.
     * @param end	The end index.
     */
    public void removeRange(int start, int end) {
        System.arraycopy(buffer, end, buffer, start, position - end);

        position = position - (end - start);
    }

    /**
     * Reverse the buffer.
     */
    public void reverse() {
        byte[] temp = buffer;

        int i = 0;
        int i2 = position - 1;

        while (i < i2) {
            byte swap = temp[i];
            temp[i] = temp[i2];
            temp[i2] = swap;

            i++;
            i2--;
        }
    }

    /**
     * Clear the buffer.
     */
    public void clear() {
        position = 0;
    }

    /**
     * Copies the elements of this buffer from this buffer.
     *
     * @param start	The point at which the copy starts.
     * @param len	The length of the copy.
     *
     * @return A copy of this buffer starting at {@code start} and of length {@code len}.
     */
    public byte[] copyRange(int start, int len) {
        byte[] ret = new byte[len];
        System.arraycopy(buffer, start, ret, 0, ret.length);
        return ret;
    }

    /**
     * Return the entire byte array up to the current position.
     */
    public byte[] toByteArray() {
        return copyRange(0, position);
    }

    /**
     * Decode chars according to the given character set,
     * but starting at the specified offset and reading
     * the given length.
     */
    public String decodeString(int start, int len, Charset cs) {
        return new String(buffer, start, len, cs);
    }

    /**
     * Decode chars according to the given character set,
     * but start at start and end at the buffer position.
     */
    public String decodeStringFrom(int start, Charset cs) {
        return decodeString(start, getPosition() - start, cs);
    }

    /**
     * Decode all chars currently in the buffer according to the
     * provided character set.
     */
    public String decodeAll(Charset cs) {
        return decodeString(0, getPosition(), cs);
    }
}
