/*
 * Defines a message of type 82 that has no body. readFrom consumes no bytes, writeTo writes only
 * what AbstractMessage writes, toString returns a fixed label set in the static initializer, and
 * accept hands the message to a ChannelVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmptyMessage extends AbstractMessage {
    public static final int TYPE = 82;
    private static final String label;

    /**
     * Only checks that the stream is not null, because nothing follows the type code.
     */
    public static EmptyMessage readFrom(InputStream in)
    {
        Assert.notNull(in);
        return new EmptyMessage();
    }

    public EmptyMessage()
    {
        // 82 here matches TYPE.
        super(82);
    }

    public void writeTo(OutputStream out)
        throws IOException
    {
        super.writeTo(out);
    }

    public void accept(ChannelVisitor visitor)
    {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    public String toString()
    {
        return label;
    }

    /**
     * XORs each char in place with a five-position repeating key and interns the result.
     */
    private static String xorDecode(char input[])
    {
        int len = input.length;
        for (int idx = 0; idx < len; idx++)
        {
            input[idx] ^= switch (idx % 5)
            {
                case 0 -> 0xd;
                case 1 -> 0x7d;
                case 2 -> 0xa;
                case 3 -> 0x34;
                case 4 -> 0x7f;
                default -> 0x7f;
            };
        }
        return new String(input).intern();
    }

    private static char[] toXorChars(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x7f;
        return chars;
    }

    static
    {
        label = xorDecode(toXorChars(""));
    }
}
