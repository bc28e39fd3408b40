/*
 * Text codec for a command made of a name token followed by one value. encode writes the codec
 * name and the event's value, separated by strings[1]. decode reads one token and returns null
 * unless it equals the name ignoring case, then reads the value as a single token. The event class
 * is loaded by name once and cached in NamedStringEvent.cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.transfer.TransferCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextMessageCodec
    implements Codec2
{

    private static final String strings[] = {
        bs(bs("")), bs(bs("")), bs(bs("")), bs(bs(""))
    };

    public String getName()
    {
        return strings[0];
    }

    public Class getMessageClass()
    {
        return NamedStringEvent.cachedClass != null ? NamedStringEvent.cachedClass : (NamedStringEvent.cachedClass = NamedStringEvent.loadClass(strings[2]));
    }
    
    public String getHeaderName()
    {
        return strings[3];
    }

    public boolean isBinary()
    {
        return false;
    }

    public void encode(TransferCommand command, OutputStream outputstream)
        throws IOException
    {
        NamedStringEvent namedstringevent = (NamedStringEvent)command;
        // The name is written with the last flag false and the value with it true; decode reads
        // the two tokens with its boolean flag set the same way.
        MessageIO.writeToken(getName(), strings[1], false, false, outputstream);
        MessageIO.writeToken(namedstringevent.getValue(), strings[1], false, true, outputstream);
    }

    public TransferCommand decode(Session session, InputStream inputstream)
        throws IOException
    {
        String s = MessageIO.readToken(inputstream, false, strings[1]);
        // Name matching ignores case, so the codec name in upper or lower case is accepted; a
        // different name returns null after consuming one token.
        if(!s.equalsIgnoreCase(getName()))
        {
            return null;
        } else
        {
            // Reads the value with the flag true, paired with the way encode writes its second
            // token.
            String value = MessageIO.readToken(inputstream, true, strings[1]);
            return new NamedStringEvent(session, value);
        }
    }

    private static char[] bs(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ 0x17);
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
                key = 0x68;
                break;
            case 2:
                key = 0x17;
                break;
            case 3:
                key = 0x0b;
                break;
            default:
                key = 0x17;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

}
