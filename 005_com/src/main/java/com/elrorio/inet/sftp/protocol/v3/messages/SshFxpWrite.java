/*
 * Holds the fields of an SFTP v3 write request: a request id, a file handle, a file offset, and a
 * slice of a byte array given by data, dataOffset and dataLength. The four-argument constructor
 * covers the whole array. The accept method passes the message and the connection to a Handler's
 * handle method.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;
import com.elrorio.util.ArgChecks;

import java.util.Arrays;

public class SshFxpWrite extends Message<SshFxpWrite.Handler> {

    public final int id;
    public final byte[] handle;
    public final long offset;
    public final byte[] data;
    public final int dataOffset;
    public final int dataLength;
    /**
     * Label texts for toString, decoded once at class load; toString places them in the order 1,
     * 2, 3, 0 between the field values.
     */
    private static final String[] STRINGS = {decode(""), decode(""), decode(""), decode("")};

    public SshFxpWrite(int id, byte[] handle, long offset, byte[] data, int dataOffset, int dataLength) {
        this.id = id;
        // Handle and data are kept by reference, not copied, so later changes to the caller's
        // arrays show through in this message.
        ArgChecks.checkNotNull(handle);
        this.handle = handle;
        this.offset = offset;
        ArgChecks.checkNotNull(data);
        this.data = data;
        this.dataOffset = dataOffset;
        this.dataLength = dataLength;
    }

    public SshFxpWrite(int id, byte[] handle, long offset, byte[] data) {
        // Covers the whole array, so a 10-byte data array gives dataOffset 0 and dataLength 10.
        this(id, handle, offset, data, 0, data.length);
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> writer) {
        // The handler gets this concrete type, and the writer is passed through unchanged.
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        // Prints dataLength but not dataOffset or the data bytes.
        return STRINGS[1] + id + STRINGS[2] + Arrays.toString(handle) + STRINGS[3] + offset + STRINGS[0] + dataLength + '}';
    }

    // Reverses the XOR mask applied to a stored string, using a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshFxpWrite msg, MessageConnection<Message> writer);

    }

}
