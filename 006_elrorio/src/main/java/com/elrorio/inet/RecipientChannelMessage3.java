package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecipientChannelMessage3 extends BaseMessage {
    /**
     * The same value that the constructor passes as the literal 100.
     */
    public static final int MESSAGE_SIZE = 100;

    /**
     * Kept as a long, the type that UnsignedInt reads and writes here.
     */
    private final long recipientChannel;

    public static RecipientChannelMessage3 readFrom(InputStream stream) throws IOException {
        Assert.notNull(stream);
        long value = UnsignedInt.readUIntStrict(stream);
        return new RecipientChannelMessage3(value);
    }

    public RecipientChannelMessage3(long recipientChannel) {
        super(100);
        this.recipientChannel = recipientChannel;
    }

    public void writeTo(OutputStream stream) throws IOException {
        // The base fields go first, then the channel number.
        super.writeTo(stream);
        UnsignedInt.writeUIntStrict(recipientChannel, stream);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public void accept(ChannelVisitor visitor) {
        Assert.notNull(visitor);
        // The channel number is passed along so a channel visitor can pick the target channel.
        visitor.visit(recipientChannel, this);
    }

    public void accept(ConnectionVisitor visitor) {
        Assert.notNull(visitor);
        // Connection visitors receive only the message.
        visitor.visit(this);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(encodedStrings[0]);
        // Output is a label, a second label, then the channel number.
        buffer.append(new StringBuffer().append(encodedStrings[1]).append(recipientChannel).toString());
        return buffer.toString();
    }

    private static final String[] encodedStrings = new String[2];

    static {
        encodedStrings[0] = xorDecode(toXorChars(""));

        encodedStrings[1] = xorDecode(toXorChars(""));
    }

    // Adjusts the first character of very short inputs before decoding
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        // XOR with 0x35, for one-character input only.
        if (chars.length == 1) {
            char[] toXor = chars;
            int index = 0;
            char c = toXor[index];
            c ^= 0x35;
            toXor[index] = c;
        }
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        char[] decoded = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] toXor = decoded;
            int index = i;
            char c = toXor[index];
            int xorValue;
            // For example, index 1 uses 117, and index 6 uses it again.
            switch (i % 5) {
                case 0:
                    xorValue = 52;
                    break;
                case 1:
                    xorValue = 117;
                    break;
                case 2:
                    xorValue = 23;
                    break;
                case 3:
                    xorValue = 1;
                    break;
                default:
                    xorValue = 53;
                    break;
            }
            c ^= xorValue;
            toXor[index] = c;
        }
        return new String(decoded).intern();
    }
}
