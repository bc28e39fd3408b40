/*
 * A message of type 99 whose only field is a recipient channel number. readFrom reads that number
 * as a strict unsigned int, and writeTo writes the parent's encoding followed by the same number.
 * The two accept overloads dispatch to a channel visitor with the channel number and the message,
 * or to a connection visitor with the message alone. toString joins two labels with the channel
 * number.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecipientChannelMessage2 extends AbstractMessage {

    /**
     * Passed to the parent constructor, which receives it before writeTo runs.
     */
    public static final int MESSAGE_TYPE = 99;
    private final long recipientChannel;

    private static final String[] labels = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    public static RecipientChannelMessage2 readFrom(InputStream in) throws IOException
    {
        Assert.notNull(in);
        // Reads only the channel field, so the stream must already be positioned at it.
        long recipientChannel = UnsignedInt.readUIntStrict(in);
        return new RecipientChannelMessage2(recipientChannel);
    }

    public RecipientChannelMessage2(long recipientChannel) {
        super(MESSAGE_TYPE);
        this.recipientChannel = recipientChannel;
    }

    public void writeTo(OutputStream out) throws IOException {
        // The parent's encoding goes first; the channel number always follows it.
        super.writeTo(out);

        // Written with the strict writer, matching the strict reader in readFrom.
        UnsignedInt.writeUIntStrict(recipientChannel, out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public void accept(ChannelVisitor visitor) {
        Assert.notNull(visitor);
        // The channel number is passed alongside the message.
        visitor.visit(recipientChannel, this);
    }

    public void accept(ConnectionVisitor visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        // Output is labels[1], then labels[0] directly followed by the channel number.
        result.append(labels[1]);
        result.append(new StringBuffer()
                .append(labels[0])
                .append(recipientChannel)
                .toString()
        );
        return result.toString();
    }

    // Decodes the XOR-masked string constants.
    private static char[] toXorChars(String str) {
        char[] strChars = str.toCharArray();
        if (strChars.length == 1) {
            // Only a one-character input is changed here, XORed with 82.
            strChars[0] ^= 82;
        }
        return strChars;
    }

    private static String decodeString(final char[] chars) {
        int strLength = chars.length;
        for (int i = 0; i < strLength; i++) {
            int mask;
            // The mask is chosen by position modulo 5; for example, index 1 gives mask 123.
            switch (i % 5) {
                case 0:
                    mask = 9;
                    break;
                case 1:
                    mask = 123;
                    break;
                case 2:
                    mask = 127;
                    break;
                case 3:
                    mask = 47;
                    break;
                default:
                    mask = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
