/*
 * Immutable command holding a start position and a non-negative length, plus the id inherited from
 * Command. The constructor rejects a negative length through Assert with a decoded message but
 * accepts any start value. getParametersString renders id, start and length with decoded labels,
 * and accept hands the command to a WindowAdjustHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class WindowAdjustMessage extends Command
{

    private final long start;
    private final long length;
    /**
     * Filled in the static block at the end of the class. Class initialization finishes before any
     * constructor runs, so strings[4] is set before the length check uses it.
     */
    private static final String strings[];

    public WindowAdjustMessage(Session session, long startValue, long lengthValue)
    {
        super(session);
        start = startValue;
        // A length of 0 passes; -1 fails the check before the field is assigned.
        Assert.greaterOrEqual(lengthValue, 0L, strings[4]);
        length = lengthValue;
    }

    public long getStart()
    {
        return start;
    }

    public long getLength()
    {
        return length;
    }

    public String getName()
    {
        return strings[3];
    }

    public String getParametersString()
    {
        // Produces label, id, label, start, label, length in that order, with the labels
        // strings[1], strings[0] and strings[2].
        return (new StringBuffer()).append(strings[1]).append(id).append(strings[0]).append(start).append(strings[2]).append(length).toString();
    }

    /**
     * Throws ClassCastException if the handler does not implement WindowAdjustHandler.
     */
    protected void accept(EventHandler eventhandler)
    {
        ((WindowAdjustHandler)eventhandler).onWindowAdjust(this);
    }

    private static char[] bs(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ 0x47);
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
                key = 0x3f;
                break;
            case 1:
                key = 0x63;
                break;
            case 2:
                key = 0x5e;
                break;
            case 3:
                key = 0x5b;
                break;
            default:
                key = 0x47;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    static 
    {
        strings = (new String[] {
            bs(bs("")), bs(bs("")), bs(bs("")), bs(bs("")), bs(bs(""))
        });
    }
}
