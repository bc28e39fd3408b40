/*
 * Holds a byte array and can read it back as a signed BigInteger. It reports its name and a
 * parameter text with the id and the bytes in hex, and sends itself to a BigIntegerCommandHandler
 * when accepted.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

public final class BigIntegerCommand
    extends Command
{

    public BigIntegerCommand(Session session, byte abyte0[])
    {
        super(session);
        // A null array is rejected here, so data is never null in the other methods.
        Assert.notNull(abyte0);
        data = abyte0;
    }

    public byte[] getData()
    {
        return data;
    }

    public BigInteger asBigInteger()
    {
        // The bytes are read as a big-endian two's-complement number, so a first byte with its top
        // bit set gives a negative value; for example, the single byte 0xFF gives -1.
        return new BigInteger(data);
    }

    public String getName()
    {
        return strings[0];
    }

    public String getParametersString()
    {
        return (new StringBuffer()).append(strings[1]).append(id).append(strings[2]).append((new HexFormat()).format(data)).toString();
    }

    /**
     * The cast throws ClassCastException for any handler that is not a BigIntegerCommandHandler.
     */
    protected void accept(EventHandler eventhandler)
    {
        ((BigIntegerCommandHandler)eventhandler).handle(this);
    }

    private final byte data[];
    private static final String strings[] = {
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars(""))
    };

    private static char[] decryptChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
        	ac[0] = (char)(ac[0] ^ 0x58);
        }
        return ac;
    }

    /**
     * Each char is XORed with one of five fixed values picked by its index mod 5, and the result
     * is interned.
     */
    private static String decryptString(char ac[])
    {
        int j = ac.length;
        for(int k = 0; k < j; k++)
        {
        	int i = k % 5;
        	int i1 = i == 0 ? 56 : i == 1 ? 91 : i == 2 ? 71 : i == 3 ? 117 : 88;
        	ac[k] = (char)(ac[k] ^ i1);
        }
        return (new String(ac)).intern();
    }
}
