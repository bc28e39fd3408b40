/*
 * Represents a packet of type 99 whose only payload is a recipient channel number written as an
 * unsigned int. writeTo emits whatever Packet.writeTo writes and then the channel. readFrom reads
 * only the channel, so the caller must already have consumed that leading part. Two accept
 * overloads serve two kinds of visitor. The MessageVisitor3 form also hands over the channel
 * number on its own.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelRequest extends Packet implements MessageVisitor2 {

    public static final int CHANNEL_TYPE = 99;
    private static final String[] STRINGS;
    private final long recipientChannel;

    /**
     * A null stream fails the Assert before any byte is read. The value is read with the strict
     * unsigned reader, which matches the strict writer used in writeTo.
     */
    public static ChannelRequest readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        long recipientChannel = UnsignedInt.readUIntStrict(in);
        return new ChannelRequest(recipientChannel);
    }

    public ChannelRequest(long recipientChannel) {
        super(CHANNEL_TYPE);
        this.recipientChannel = recipientChannel;
    }

    /**
     * The superclass part has to go first so a reader can pick out the type before calling
     * readFrom.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        UnsignedInt.writeUIntStrict(recipientChannel, out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    /**
     * Passing the channel as a separate argument lets the visitor route by channel without casting
     * the packet.
     */
    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        visitor.visit(recipientChannel, this);
    }

    public void accept(PacketVisitor visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    /**
     * Builds the text as the label STRINGS[0], then the label STRINGS[1] followed directly by the
     * decimal channel number.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(STRINGS[0]);
        buffer.append(STRINGS[1] + recipientChannel);
        return buffer.toString();
    }

    /**
     * Only a one-char input is XORed here, using the key from case 4 of unmaskString.
     */
    private static char[] toMaskedChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 46;
        }

        return chars;
    }

    // Reverses the XOR masking applied to the embedded string constants.
    private static String unmaskString(char[] chars) {
        // The loop XORs each char in place with a key chosen by index modulo 5. Cases 0 to 4 cover
        // every remainder, so no char is skipped.
        char[] buffer = chars;
        for (int i = 0; (chars = buffer) != null && chars.length > i; i++) {
            switch (i % 5) {
                case 0:
                    buffer[i] ^= 97;
                    break;
                case 1:
                    buffer[i] ^= 26;
                    break;
                case 2:
                    buffer[i] ^= 37;
                    break;
                case 3:
                    buffer[i] ^= 52;
                    break;
                case 4:
                    buffer[i] ^= 46;
                    break;
            }
        }

        return (new String(buffer)).intern();
    }

    static {
        // Holds the two labels that toString uses, in index order.
        STRINGS = new String[]{unmaskString(toMaskedChars("")), unmaskString(toMaskedChars(""))};
    }
}
