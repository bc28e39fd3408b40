/*
 * Message of type 18 carrying an old and a new path, neither null. readFrom reads an unsigned-int
 * id and then the two strings, in the same order writeTo emits them after the superclass output.
 * accept casts the visitor to RenameVisitor. readFrom and toString also read and update two shared
 * statics, readCount and Event.flag.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RenameMessage extends Message
    implements Visitable2
{

    public static final int TYPE = 18;
    private final String oldPath;
    private final String newPath;
    public static int readCount;
    private static final String strings[] = {
        bs(bs("")), bs(bs("")), bs(bs(""))
    };

    public static Message readFrom(InputStream inputstream)
        throws IOException
    {
        // readCount is sampled before reading and rewritten as that value plus one only when
        // Event.flag is set. For example, readCount 0 with the flag true becomes 1, and with the
        // flag false it stays 0.
        int i = RenameMessage.readCount;
        long l = UnsignedInt.readUIntStrict(inputstream);
        String from = BytesCodec2.readString(inputstream);
        String to = BytesCodec2.readString(inputstream);
        Message message = new RenameMessage(from, to);
        message.setId(l);
        if(Event.flag)
        {
            RenameMessage.readCount = ++i;
        }
        return message;
    }

    public RenameMessage(String from, String to)
    {
        super(18);
        // Both paths must be non-null; empty strings are accepted.
        Assert.notNull(from);
        Assert.notNull(to);
        oldPath = from;
        newPath = to;
    }

    public String getOldPath()
    {
        return oldPath;
    }

    public String getNewPath()
    {
        return newPath;
    }

    public void writeTo(OutputStream outputstream)
        throws IOException
    {
        super.writeTo(outputstream);
        BytesCodec2.writeString(oldPath, outputstream);
        BytesCodec2.writeString(newPath, outputstream);
    }

    public Message accept(StartupFlags startupflags)
        throws IOException
    {
        Assert.notNull(startupflags);
        // Throws ClassCastException if the visitor does not implement RenameVisitor.
        return ((RenameVisitor)startupflags).visit(this);
    }

    public String toString()
    {
        int i = RenameMessage.readCount;
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(strings[2]);
        // Order is label strings[2], label strings[1] with the old path, then label strings[0]
        // with the new path.
        stringbuffer.append(strings[1]).append(oldPath);
        stringbuffer.append(strings[0]).append(newPath);
        String s = stringbuffer.toString();
        // When readCount is nonzero, each call flips Event.flag, so two calls in a row leave it as
        // it was.
        if(i != 0)
        {
            Event.flag = !Event.flag;
        }
        return s;
    }

    private static char[] bs(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ 0x35);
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
                key = 0x78;
                break;
            case 1:
                key = 0x40;
                break;
            case 2:
                key = 0x29;
                break;
            case 3:
                key = 0x61;
                break;
            default:
                key = 0x35;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

}
