/*
 * Carries one SFTP version 4 write request: a request id, a file handle, the file offset to write
 * at, and a slice of a byte array given by start and length. A handler receives it through accept,
 * which passes the message and the next connection to the handler's handle method.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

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
    private static final String[] strings;

    static {
        strings = new String[] { decode(""), decode(""), decode(""), decode("") };
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The mask cycles through five values by character position, and each character is
            // XORed with its mask.
            switch (index % 5) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 42;
                    break;
                case 2:
                    mask = 98;
                    break;
                case 3:
                    mask = 64;
                    break;
                default:
                    mask = 50;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public SshFxpWrite(int id, byte[] handle, long offset, byte[] data, int dataOffset, int dataLength) {
        this.id = id;
        // Handle and data arrays are kept by reference, not copied, so callers must not change
        // them afterwards; dataOffset and dataLength must describe a slice inside data.
        ArgChecks.checkNotNull(handle);
        this.handle = handle;
        this.offset = offset;
        ArgChecks.checkNotNull(data);
        this.data = data;
        this.dataOffset = dataOffset;
        this.dataLength = dataLength;
    }

    public SshFxpWrite(int id, byte[] handle, long offset, byte[] data) {
        // Sends the whole array; data.length is read before the null check runs, so null data
        // fails here first.
        this(id, handle, offset, data, 0, data.length);
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> next) {
        // The handler's method for this message type is called directly, with no cast.
        handler.handle(this, next);
    }

    @Override
    public String toString() {
        // Only the data length is printed, never the data bytes.
        return strings[0] +
                id +
                strings[3] + Arrays.toString(handle) +
                strings[1] + offset +
                strings[2] + dataLength +
                '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpWrite msg, MessageConnection<Message> next);
    }
}
