/*
 * A growable byte buffer: the backing array is usually larger than its content, and count marks
 * where the content ends. The append, insert, set and setRange methods grow the array through
 * ensureCapacity before they copy, and count then moves past the new bytes. Readers such as
 * startsWith, endsWith, reverse, toByteArray and decodeString use only the first count bytes.
 * Methods such as setPosition, setCount and copyRange move count directly.
 */
package com.elrorio.util;

import java.nio.charset.Charset;

public class ByteArrayBuilder{
    private byte[] data;
    private int count;

    public ByteArrayBuilder(int size){
        data = new byte[size];
        count = 0;
    }

    /**
     * Returns the backing array itself, not a copy; it holds content only up to getCount, and any
     * growth replaces it with a new array.
     */
    public byte[] getData(){
        return data;
    }

    public int getCount(){
        return count;
    }

    public int getCapacity(){
        return data.length;
    }

    public void setPosition(int position){
        if (data.length < position){
            ensureCapacity(position - count);
        }
        // Count moves to position without writing bytes, so the bytes between the old and new
        // count are whatever the array already held.
        count = position;
    }

    public int getRemaining(){
        return data.length - count;
    }

    public void ensureCapacity(int numberOfBytes){
        // The test is strict, so the array also grows when the free space exactly equals the
        // request.
        if (getRemaining() > numberOfBytes)
            return;
        // The new size works out to (count + numberOfBytes) * 1.5; with capacity 10, count 8 and a
        // request of 2 the array becomes 15 bytes.
        byte[] newBuffer = new byte[(int)((data.length + numberOfBytes - getRemaining()) * 1.5)];
        System.arraycopy(data, 0, newBuffer, 0, count);
        data = newBuffer;
    }

    public void append(byte b){
        ensureCapacity(1);
        data[count] = b;
        count++;
    }

    public void append(byte[] src, int offset, int length){
        ensureCapacity(length);
        System.arraycopy(src, offset, data, count, length);
        count += length;
    }

    public void append(byte[] src){
        append(src, 0, src.length);
    }

    // Shifts the bytes from startPosition to the right and copies src in.
    public void insert(int startPosition, byte[] src, int srcOffset, int length){
        int endPosition = startPosition + length;
        int leftOver = count - startPosition;
        int inserted = length + leftOver;
        int requested = startPosition + inserted;
        // requested - count reduces to length, so only room for the inserted bytes is reserved.
        // For example, with count 5, inserting 3 bytes at 2 moves the old bytes 2..4 to 5..7 and
        // gives count 8.
        ensureCapacity(requested - count);
        System.arraycopy(data, startPosition, data, endPosition, leftOver);
        System.arraycopy(src, srcOffset, data, startPosition, length);
        count += length;
    }

    public byte getByte(int pos){
        return data[pos];
    }

    public void set(byte data, int index){
        boolean validIndex = index < count;
        if (validIndex){
            this.data[index] = data;
        } else {
            append(data);
        }
    }

    public void setRange(byte[] src, int sourceOffset, int length, int destinationOffset){
        int newCount = destinationOffset + length;
        int numberOfMissingBytes = length - (count - destinationOffset);
        if (numberOfMissingBytes > 0)
            ensureCapacity(numberOfMissingBytes);
        System.arraycopy(src, sourceOffset, data, destinationOffset, length);
        // Count becomes destinationOffset + length even when that is below the old count, so any
        // later bytes are dropped.
        count = newCount;
    }

    public boolean startsWith(byte[] b){
        if (getCount() < b.length)
            return false;
        for (int i = 0; i < b.length; i++){
            if (b[i] != getByte(i))
                return false;
        }
        return true;
    }

    public boolean endsWith(byte[] b){
        if (getCount() < b.length)
            return false;
        for (int i = 0, j = getCount() - b.length; i < b.length; i++, j++){
            if (b[i] != getByte(j))
                return false;
        }
        return true;
    }

    public int indexOf(byte b){
        for (int i = 0; i < data.length; i++){
            if (b == data[i])
                return i;
        }
        return -1;
    }

    public int lastIndexOf(byte b){
        for (int i = data.length - 1; i >= 0; i--){
            if (b == data[i])
                return i;
        }
        return -1;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void copyRange(int newStart, int startPos) {
        // This moves the tail left to remove the bytes from newStart up to startPos; with count
        // 10, startPos 6 and newStart 2, bytes 6..9 land at 2..5 and count becomes 6.
        System.arraycopy(data, startPos, data, newStart, count - startPos);
        count -= (startPos - newStart);
    }

    public void reverse() {
        byte temp;
        for (int start = 0, end = count - 1; start < end; start++, end--) {
            temp = data[start];
            data[start] = data[end];
            data[end] = temp;
        }
    }

    public void clear(){
        count = 0;
    }

    public byte[] copyOf(int offset, int length){
        byte[] out = new byte[length];
        System.arraycopy(data, offset, out, 0, out.length);
        return out;
    }

    public byte[] toByteArray() {
        return copyOf(0, count);
    }

    public String decodeString(int offset, int length, Charset charset) {
        // The String constructor that takes a Charset replaces malformed input with the charset's
        // replacement characters rather than throwing.
        return new String(data, offset, length, charset);
    }

    public String decodeString(int offset, Charset charset) {
        return decodeString(offset, getCount() - offset, charset);
    }

    public String decodeString(Charset charset) {
        int offset = 0;
        return decodeString(offset, getCount(), charset);
    }

}
