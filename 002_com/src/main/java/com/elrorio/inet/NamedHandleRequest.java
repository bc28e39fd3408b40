/*
 * Command whose payload is text kept as encoded bytes. One constructor takes the bytes and id
 * directly; the other encodes a string with the charset name strings[1] and takes the next id from
 * the session. getText decodes with that same charset name, so text passed to the string
 * constructor comes back unchanged. accept hands the command to a NamedHandleRequestHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class NamedHandleRequest extends AbstractCommand
{

    private final byte bytes[];
    private static final String strings[] = {
        bs(bs("")), bs(bs("")), bs(bs("")), bs(bs(""))
    };

    public NamedHandleRequest(Session session, long l, byte data[])
    {
        super(session, l);
        // Null is rejected, and the array is stored without copying.
        Assert.notNull(data);
        bytes = data;
    }

    public NamedHandleRequest(Session session, String s)
    {
        // nextId is evaluated as an argument to this(...), so the id is drawn before the
        // superclass constructor runs.
        this(session, nextId(session), StringTools.encode(s, strings[1]));
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public String getText()
    {
        return StringTools.decode(bytes, strings[1]);
    }

    public String getName()
    {
        return strings[0];
    }

    public String getParametersString()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(strings[2]);
        // Decodes the bytes on every call, so the output reflects any change made to the shared
        // array.
        stringbuffer.append(id).append(strings[3]).append(getText());
        return stringbuffer.toString();
    }

    /**
     * Throws ClassCastException if the handler does not implement NamedHandleRequestHandler.
     */
    protected void accept(EventHandler eventhandler)
    {
        ((NamedHandleRequestHandler)eventhandler).onNamedHandleRequest(this);
    }

    private static char[] bs(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ 0x38);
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
                key = 0x18;
                break;
            case 1:
                key = 0x7c;
                break;
            case 2:
                key = 0x0e;
                break;
            case 3:
                key = 0x79;
                break;
            default:
                key = 0x38;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
