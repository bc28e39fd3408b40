/*
 * Text codec for a command with a name, an optional first value and a second value, written as
 * tokens separated by strings[0]. encode writes the codec name, then the value only when
 * StringTools deems it valid, then the second value. decode reads the name token and returns null
 * if it does not match ignoring case; otherwise it reads two values into a NamedPairEvent.
 * getMessageClass loads the event class by name once and caches it on NamedPairEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.transfer.TransferCommand;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PairMessageCodec
    implements Codec2
{

    private static final String EMPTY = "";
    private static final String strings[] = {
        bs(bs("")), bs(bs("")), bs(bs("")), bs(bs(""))
    };

    public String getName()
    {
        return strings[1];
    }

    public Class getMessageClass()
    {
        return NamedPairEvent.cachedClass != null ? NamedPairEvent.cachedClass : (NamedPairEvent.cachedClass = NamedPairEvent.loadClass(strings[3]));
    }
    
    public String getHeaderName()
    {
        return strings[2];
    }

    public boolean isBinary()
    {
        return false;
    }

    public void encode(TransferCommand command, OutputStream outputstream)
        throws IOException
    {
        NamedPairEvent namedpairevent = (NamedPairEvent)command;
        // The name token is written with the last flag false, and every value token below with it
        // true.
        MessageIO.writeToken(getName(), strings[0], false, false, outputstream);
        String s = namedpairevent.getValue();
        // When the value is not valid, only the second value follows the name. On decode, that
        // single value is read into first.
        if(StringTools.isValidString(s))
        {
            MessageIO.writeToken((new StringBuffer()).append("").append(s).toString(), strings[0], false, true, outputstream);
        }
        MessageIO.writeToken(namedpairevent.getSecondValue(), strings[0], false, true, outputstream);
    }

    public TransferCommand decode(Session session, InputStream inputstream)
        throws IOException
    {
        // A name that does not match yields null rather than an exception, and only this one token
        // has been consumed by then.
        String s = MessageIO.readToken(inputstream, false, strings[0]);
        if(!s.equalsIgnoreCase(getName()))
        {
            return null;
        }
        String first = MessageIO.readValue(inputstream, strings[0]);
        String second = MessageIO.readValue(inputstream, strings[0]);
        // Any non-null first takes this branch; for example, first "a" with second null gives an
        // event built as ("", "a"). When first is null, the else branch builds it as ("", "").
        if(first != null && first.startsWith(""))
        {
            return new NamedPairEvent(session, second != null ? second : "", first);
        } else
        {
            return new NamedPairEvent(session, first != null ? first : "", "");
        }
    }

    private static char[] bs(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ 0x3f);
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
                key = 0x51;
                break;
            case 1:
                key = 0x3e;
                break;
            case 2:
                key = 0x33;
                break;
            case 3:
                key = 0x22;
                break;
            default:
                key = 0x3f;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

}
