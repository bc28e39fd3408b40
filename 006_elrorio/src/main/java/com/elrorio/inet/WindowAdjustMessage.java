/*
 * Message of type 93 carrying a recipient channel and a count of bytes to add, both kept as long
 * and moved through UnsignedInt's strict read and write. writeTo writes the superclass part first
 * and then the two values. readFrom reads only the two values, so the caller must already have
 * consumed whatever the superclass writes.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WindowAdjustMessage extends AbstractMessage {

    public static final int MESSAGE_TYPE = 93;

    private final long recipientChannel;
    private final long bytesToAdd;

    public static WindowAdjustMessage readFrom(InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);

        // The read order, channel then byte count, must match the write order in writeTo.
        long recipientChannel = UnsignedInt.readUIntStrict(inputStream);
        long bytesToAdd = UnsignedInt.readUIntStrict(inputStream);

        return new WindowAdjustMessage(recipientChannel, bytesToAdd);
    }

    public WindowAdjustMessage(long recipientChannel, long bytesToAdd) {
        super(MESSAGE_TYPE);

        this.recipientChannel = recipientChannel;
        this.bytesToAdd = bytesToAdd;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        // The superclass output comes first, ahead of the two fields.
        super.writeTo(outputStream);
        UnsignedInt.writeUIntStrict(recipientChannel, outputStream);
        UnsignedInt.writeUIntStrict(bytesToAdd, outputStream);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getBytesToAdd() {
        return bytesToAdd;
    }

    public void accept(ChannelVisitor visitor) {
        Assert.notNull(visitor);
        // A ChannelVisitor also receives the channel number, while a ConnectionVisitor below
        // receives only the message.
        visitor.visit(recipientChannel, this);
    }

    public void accept(ConnectionVisitor visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]);
        // The strings are used in index order 0, 2, 1, each followed by its value.
        buffer.append(strings[2] + recipientChannel);
        buffer.append(strings[1] + bytesToAdd);
        return buffer.toString();
    }

    private static final String[] strings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };

    // Reverses the XOR masking applied to the string constants.
    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 124; break;
                case 1: key = 4; break;
                case 2: key = 38; break;
                case 3: key = 76; break;
                default: key = 127; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
