/*
 * Message of type 8 that carries an opaque byte handle. readFrom reads an unsigned-int id and then
 * a byte string, builds the message and sets the id on it. writeTo emits the superclass output
 * followed by the same byte string. accept passes the message to StartupFlags.visit, and toString
 * prints the handle bytes as decimals.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.StartupFlags;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHandleMessage extends Message {

    public static final int TYPE = 8;
    private final byte handle[];
    private static final String strings[] = {
        bs(bs("")), bs(bs(""))
    };

    public static Message readFrom(InputStream inputstream)
        throws IOException
    {
        // The id comes before the handle, so the two reads must stay in this order.
        long l = UnsignedInt.readUIntStrict(inputstream);
        Message message = new FileHandleMessage(BytesCodec2.readByteString(inputstream));
        message.setId(l);
        return message;
    }

    /**
     * Null is rejected, but the array is kept without copying; getHandle returns that same array,
     * so a change made through either reference is seen by the message.
     */
    public FileHandleMessage(byte handleBytes[])
    {
        super(8);
        Assert.notNull(handleBytes);
        handle = handleBytes;
    }

    public byte[] getHandle()
    {
        return handle;
    }

    public void writeTo(OutputStream outputstream)
        throws IOException
    {
        // Superclass output comes first and the handle last, matching the order readFrom consumes
        // after the id.
        super.writeTo(outputstream);
        BytesCodec2.writeByteString(handle, outputstream);
    }

    public Message accept(StartupFlags startupflags)
        throws IOException
    {
        Assert.notNull(startupflags);
        return startupflags.visit(this);
    }

    /**
     * Each byte is printed as a signed decimal, with a space between entries but not after the
     * last; with Value.flag false, a handle of {1, -2, 3} gives a tail of "1 -2 3". When the flag
     * is true, the loop stops after the first byte.
     */
    public String toString()
    {
        boolean flag = Value.flag;
        StringBuffer stringbuffer = new StringBuffer(strings[0]);
        stringbuffer.append(strings[1]);
        int i = 0;
        while(i < handle.length)
        {
            stringbuffer.append(handle[i]);
            if(i < handle.length - 1)
            {
                stringbuffer.append(' ');
            }
            i++;
            if(flag)
            {
                break;
            }
        }
        return stringbuffer.toString();
    }

    private static char[] bs(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ 0x19);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key
    private static String bs(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 0x16;
                break;
            case 1:
                key = 0x79;
                break;
            case 2:
                key = 0x48;
                break;
            case 3:
                key = 0x25;
                break;
            default:
                key = 0x19;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

}
