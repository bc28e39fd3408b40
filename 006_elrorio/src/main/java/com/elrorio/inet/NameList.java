/*
 * Message type 104 carrying a list of FileEntry objects. readFrom reads a number that becomes the
 * message timestamp, then a count, then that many entries. writeTo writes the base message, the
 * count and each entry in list order, and toString joins the entries with a separator.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NameList extends Message
{
    public static final int TYPE = 104;

    private final List names = new ArrayList();

    public static Message readFrom(InputStream in) throws IOException
    {
        int guard = FlowControl.loopGuard;
        // This first value becomes the timestamp through setTimestamp.
        long l = UnsignedInt.readUIntStrict(in);
        List list = new ArrayList();
        // A count of zero or less leaves the list empty.
        int n = UnsignedInt.readInt(in);
        for (int i = 0; i < n; i++)
        {
            list.add(FileEntry.readFrom(in));
            // A nonzero FlowControl.loopGuard stops the loop after one entry.
            if (guard != 0)
                break;
        }

        Message message = new NameList(list);
        message.setTimestamp(l);
        return message;
    }

    public NameList(List names)
    {
        super(TYPE);

        Assert.notNull(names);
        // Copies the references into this message's own list, so later changes to the caller's
        // list have no effect here.
        this.names.addAll(names);
    }

    /**
     * Builds a new array on every call.
     */
    public FileEntry[] getNames()
    {
        return (FileEntry[])names.toArray(new FileEntry[0]);
    }

    public void writeTo(OutputStream out) throws IOException
    {
        int guard = FlowControl.loopGuard;
        super.writeTo(out);
        // The count written is the current list size.
        new UnsignedInt(names.size()).writeTo(out);
        for (Iterator iterator = names.iterator(); iterator.hasNext();)
        {
            ((FileEntry)iterator.next()).writeTo(out);
            if (guard != 0)
                break;
        }

    }

    public String toString()
    {
        int guard = FlowControl.loopGuard;
        StringBuffer sb = new StringBuffer();
        sb.append(encodedStrings[0]).append(encodedStrings[1]);
        for (int i = 0; i < names.size(); i++)
        {
            sb.append(names.get(i));
            // The separator goes only between entries: three names give name0 sep name1 sep name2.
            if (i < names.size() - 1)
                sb.append(encodedStrings[2]);
            if (guard != 0)
                break;
        }

        return sb.toString();
    }

    private static String xorDecode(char input[])
    {
        int len = input.length;
        for (int idx = 0; idx < len; idx++)
        {
            input[idx] ^= switch (idx % 5)
            {
                case 0 -> 0x3;
                case 1 -> 0x71;
                case 2 -> 0x5d;
                case 3 -> 0x56;
                case 4 -> 0x78;
                default -> 0x78;
            };
        }
        return new String(input).intern();
    }

    private static char[] toXorChars(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x78;
        return chars;
    }

    private static final String[] encodedStrings = new String[]
    {
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };
}
