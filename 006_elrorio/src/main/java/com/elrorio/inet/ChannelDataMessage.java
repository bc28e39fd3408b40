/*
 * Represents message type 94, which carries a recipient channel number and a byte payload.
 * readFrom reads the channel as a strict unsigned int and then the payload bytes. writeTo emits
 * the superclass header and then the same two fields in the same order, so the two methods must
 * stay in step. accept routes the message to a channel visitor together with its channel number,
 * or to a connection visitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelDataMessage extends AbstractMessage {

    public static final int MESSAGE_TYPE = 94;
    private final long recipientChannel;
    /**
     * Stored as given and returned by getData without copying, so callers share the array.
     */
    private final byte data[];
    private static final String strings[] = new String[] {
        decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    public static ChannelDataMessage readFrom(InputStream in)
        throws IOException
    {
        Assert.notNull(in);
        // The field order must match writeTo: channel first, then data.
        long recipientChannel = UnsignedInt.readUIntStrict(in);
        byte data[] = BytesCodec2.readBytes(in);
        return new ChannelDataMessage(recipientChannel, data);
    }

    public ChannelDataMessage(long recipientChannel, byte data[])
    {
        // The literal equals MESSAGE_TYPE; the two must be changed together.
        super(94);
        this.recipientChannel = recipientChannel;
        this.data = data;
    }

    public void writeTo(OutputStream out)
        throws IOException
    {
        super.writeTo(out);
        UnsignedInt.writeUIntStrict(recipientChannel, out);
        BytesCodec2.writeBytes(data, out);
    }

    public long getRecipientChannel()
    {
        return recipientChannel;
    }

    public byte[] getData()
    {
        return data;
    }

    public void accept(ChannelVisitor visitor)
    {
        Assert.notNull(visitor);
        // The channel number is passed separately so a channel visitor can act on it without
        // reading the message.
        visitor.visitChannelData(recipientChannel, this);
    }

    public void accept(ConnectionVisitor visitor)
    {
        Assert.notNull(visitor);
        visitor.visitChannelData(this);
    }

    /**
     * Only the label and the channel number are shown; payload bytes are left out.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]);
        buffer.append((new StringBuffer()).append(strings[1]).append(recipientChannel).toString());
        return buffer.toString();
    }

    private static char[] toXorChars(String value)
    {
        char chars[] = value.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x30;
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5 and returns the interned result.
     */
    private static String decodeString(char chars[])
    {
        char source[] = chars;
        char target[] = source;
        char bounds[] = source;
        for(int i = 0; i < bounds.length; i++)
        {
            switch(i % 5)
            {
            case 0:
                target[i] ^= 0x7a;
                break;

            case 1:
                target[i] ^= 0x62;
                break;

            case 2:
                target[i] ^= 0x51;
                break;

            case 3:
                target[i] ^= 0x35;
                break;

            default:
                target[i] ^= 0x30;
                break;
            }
        }

        return (new String(target)).intern();
    }

}
