/*
 * A command carrying a data array, a sequence number and a count. The constructor rejects null
 * data and negative numbers; the shorter constructor takes its id from nextId(session).
 * getParametersString lists the id, the hex data, the sequence number and the count, and accept
 * casts the handler to DataPacketHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class KeyedDataPacket2 extends AbstractCommand
{

    private final byte data[];
    private final long sequenceNumber;
    private final int count;
    private static final String strings[] = {
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public KeyedDataPacket2(Session session, long sequence, byte data[], long sequenceNumber, int count)
    {
        super(session, sequence);
        Assert.notNull(data);
        this.data = data;
        Assert.greaterOrEqual(sequenceNumber, 0L, strings[6]);
        this.sequenceNumber = sequenceNumber;
        // The int count is widened to long for the comparison, so any negative count fails.
        Assert.greaterOrEqual(count, 0L, strings[5]);
        this.count = count;
    }

    public KeyedDataPacket2(Session session, byte data[], long sequenceNumber, int count)
    {
        // nextId(session) is evaluated as an argument before the main constructor runs.
        this(session, nextId(session), data, sequenceNumber, count);
    }

    public byte[] getData()
    {
        return data;
    }

    public long getSequenceNumber()
    {
        return sequenceNumber;
    }

    public int getCount()
    {
        return count;
    }

    public String getName()
    {
        return strings[4];
    }

    public String getParametersString()
    {
        StringBuffer buffer = new StringBuffer();
        // id is inherited from AbstractCommand.
        buffer.append(strings[2]).append(id);
        // The whole data array is hex-formatted, however long it is.
        buffer.append(strings[0]).append(HexFormat.formatData(data));
        buffer.append(strings[1]).append(sequenceNumber);
        buffer.append(strings[3]).append(count);
        return buffer.toString();
    }

    protected void accept(EventHandler handler)
    {
        ((DataPacketHandler)handler).handle(this);
    }

    private static char[] toXorChars(String value)
    {
        char chars[] = value.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x17;
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 and interns the result.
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
                target[i] ^= 0x51;
                break;

            case 1:
                target[i] ^= 0x1d;
                break;

            case 2:
                target[i] ^= 0xa;
                break;

            case 3:
                target[i] ^= 0x4c;
                break;

            default:
                target[i] ^= 0x17;
                break;
            }
        }

        return (new String(target)).intern();
    }
}
