/*
 * Keeps a queue of byte arrays handed in by put and gives them back through read, one piece of one
 * array at a time. The unread field holds the total bytes still waiting across all arrays, and
 * readOffset is the read position inside the head array. An exhausted head array stays in the list
 * until the next read drops it through currentBuffer. After close, read returns -1 once the queue
 * is drained; before close it returns 0 when empty.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.util.ArrayUtils;

import java.util.LinkedList;
import java.util.List;

public class ReadingBuffer {

    /**
     * Arrays are stored by reference, so a caller that changes an array after put changes what
     * later reads return.
     */
    private final List<byte[]> buffers = new LinkedList<byte[]>();
    private int readOffset;
    private volatile int unread;
    private volatile boolean closing;
    private static final String[] STRINGS;

    // Decodes the packed text pieces used by toString()
    static {
        String[] strings = new String[3];
        int index = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0016';
        int position = -1;
        while (true) {
            position++;
            // Each pass takes one piece whose length is held in chunkLength; the character right
            // after the piece gives the length of the next one.
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 74;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 80;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                // Each character is XORed with 122 combined with a mask picked by its position
                // modulo 7.
                chars[k] = (char) (chars[k] ^ (122 ^ mask));
            }
            strings[index++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            STRINGS = strings;
            break;
        }
    }

    public int available() {
        return unread;
    }

    public boolean empty() {
        return unread == 0;
    }

    public void put(byte[] data) {
        // Skipping empty arrays keeps currentBuffer's rule that, while unread is above zero, the
        // array after an exhausted head still has bytes.
        if (data.length == 0) {
            return;
        }

        buffers.add(data);
        unread += data.length;
    }

    public int read(byte[] dest, int destOffset, int bytesToRead) {
        if (empty()) {
            // Returning 0 instead of -1 lets a caller tell "nothing yet" from "closed and
            // drained".
            return closing ? -1 : 0;
        }

        byte[] buffer = currentBuffer();
        int remaining = buffer.length - readOffset;

        // A read never spans two arrays. Example: arrays of 3 and 5 bytes, read of 4 returns 3;
        // the next read of 4 drops the first array and returns 4, leaving 1.
        int bytesRead = Math.min(remaining, bytesToRead);
        ArrayUtils.copy(buffer, readOffset, dest, destOffset, bytesRead);
        readOffset += bytesRead;
        unread -= bytesRead;

        return bytesRead;
    }

    public void close() {
        closing = true;
    }

    public boolean closed() {
        return closing;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(STRINGS[0]).append(buffers);
        sb.append(STRINGS[2]).append(readOffset);
        sb.append(STRINGS[1]).append(unread);
        sb.append('}');
        return sb.toString();
    }

    private byte[] currentBuffer() {
        // Only reached after empty() is false, so the list holds at least one array here.
        byte[] buffer = buffers.get(0);
        if (readOffset < buffer.length) {
            return buffer;
        }

        buffers.remove(0);
        readOffset = 0;
        return buffers.get(0);
    }

}
