/*
 * Channel data packet with id 94 that holds a recipient channel number and a block of bytes.
 * readFrom parses the two fields in the same order that writeTo writes them after the Packet
 * header. The accept methods pass the message to visitors, and one of them also receives the
 * channel number.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A message sent by a peer to represent channel-based data.
 */
public class ChannelDataMessage extends Packet implements Visitable, MessageVisitor2 {

    public static final int CHANNEL_DATA_ID = 94;

    private final long recipientChannel;
    private final byte[] data;
    private static final String[] strings = {unmaskString(toMaskedChars("")), unmaskString(toMaskedChars(""))};

    /**
     * Reads only the fields that come after the packet header.
     */
    public static ChannelDataMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        long recipientChannel = UnsignedInt.readUIntStrict(in);
        byte[] data = BytesCodec2.readBytes(in);
        return new ChannelDataMessage(recipientChannel, data);
    }

    public ChannelDataMessage(long recipientChannel, byte[] data) {
        super(CHANNEL_DATA_ID);
        this.recipientChannel = recipientChannel;
        // The array is kept as given, so getData returns this same array, and a change made on
        // either side shows in the message.
        this.data = data;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        UnsignedInt.writeUIntStrict(recipientChannel, out);
        BytesCodec2.writeBytes(data, out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public byte[] getData() {
        return data;
    }

    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        // Passes the channel number together with the message, so this visitor can act on the
        // channel without reading it back out.
        visitor.visit(recipientChannel, this);
    }

    public void accept(MessageVisitor visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[1]);
        sb.append(strings[0] + recipientChannel);
        return sb.toString();
    }

    // Unmask support
    private static char[] toMaskedChars(String input) {
        char[] chars = input.toCharArray();
        if(chars.length == 1) chars[0] ^= 77;
        return chars;
    }

    private static String unmaskString(char[] chars) {
        for(int i = 0, length = chars.length; i < length; i++)
            chars[i] ^= new int[] {0x1, 0x67, 0xA, 0x29, 0x4D}[i % 5];
        return new String(chars).intern();
    }


}
