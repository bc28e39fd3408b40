/*
 * Command that carries a block of data, a non-negative position and a trailer byte array. The id
 * comes either from the caller or from nextId(session) in the shorter constructor.
 * getParametersString puts the id, the data in hex, the position, the trailer's full length and a
 * length-limited hex view of the trailer into one line. accept sends the command to a
 * ChunkDataCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class ChunkDataCommand
    extends AbstractCommand
{

    public ChunkDataCommand(Session session, long l, byte abyte0[], long l1, byte abyte1[])
    {
        super(session, l);
        Assert.notNull(abyte0);
        data = abyte0;
        // Zero is an allowed position, and a negative value fails the assertion before the field
        // is set.
        Assert.greaterOrEqual(l1, 0L, strings[0]);
        position = l1;
        Assert.notNull(abyte1);
        trailer = abyte1;
    }

    public ChunkDataCommand(Session session, byte abyte0[], long l, byte abyte1[])
    {
        // Delegates with an id drawn from nextId for the session, so callers need not supply one.
        this(session, nextId(session), abyte0, l, abyte1);
    }

    public byte[] getData()
    {
        return data;
    }

    public long getPosition()
    {
        return position;
    }

    public byte[] getTrailer()
    {
        return trailer;
    }

    public String getName()
    {
        return strings[1];
    }

    public String getParametersString()
    {
        // The trailer is shown only up to limitLength(trailer.length) bytes, while its full length
        // is printed before that; the data is formatted whole through formatData.
        return (new StringBuffer()).append(strings[7]).append(id).append(strings[2]).append(HexFormat.formatData(data)).append(strings[4]).append(position).append(strings[3]).append(trailer.length).append(strings[6]).append(HexFormat.formatData(trailer, 0, limitLength(trailer.length))).append(strings[5]).toString();
    }

    /**
     * The cast throws ClassCastException unless the handler is a ChunkDataCommandHandler.
     */
    protected void accept(EventHandler eventhandler)
    {
        ((ChunkDataCommandHandler)eventhandler).handle(this);
    }

    private final byte data[];
    private final long position;
    private final byte trailer[];
    private static final String strings[] = {
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars(""))
    };

    private static char[] decryptChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
        	ac[0] = (char)(ac[0] ^ 0x29);
        }
        return ac;
    }

    /**
     * Each char is XORed with one of five fixed values selected by its position mod 5, and the
     * string is interned.
     */
    private static String decryptString(char ac[])
    {
        int j = ac.length;
        for(int k = 0; k < j; k++)
        {
        	int i = k % 5;
        	int i1 = i == 0 ? 114 : i == 1 ? 120 : i == 2 ? 85 : i == 3 ? 34 : 41;
        	ac[k] = (char)(ac[k] ^ i1);
        }
        return (new String(ac)).intern();
    }
}
