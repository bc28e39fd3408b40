/*
 * Codec that writes a KeyValueCommand as a type token followed by an optional key and a value, and
 * reads one back. On write, the key token appears only when StringTools.isValidString accepts the
 * key, and the value is always written. On read, a type token that does not match gives null;
 * otherwise two values are read and arranged into a KeyValueCommand depending on the first one.
 * isEnabled returns false.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedStringCodec
    implements Codec2
{

    public NamedStringCodec()
    {
    }

    public String getType()
    {
        return strings[2];
    }

    public Class getImplClass()
    {
        // The class is loaded by name once and cached in KeyValueCommand's static field for later
        // calls.
        return KeyValueCommand.classRef != null ? KeyValueCommand.classRef : (KeyValueCommand.classRef = KeyValueCommand.loadClass(strings[3]));
    }

    public String getTag()
    {
        return strings[1];
    }

    public boolean isEnabled()
    {
        // Always false, unlike BinaryCodec2, which reports itself as enabled.
        return false;
    }

    public void writeBody(Command command, OutputStream outputstream)
        throws IOException
    {
        // The cast throws ClassCastException for any other command type, since no class check
        // comes first.
        KeyValueCommand keyvaluecommand = (KeyValueCommand)command;
        MessageIO.writeToken(getType(), strings[0], false, false, outputstream);
        String s = keyvaluecommand.getKey();
        // An empty or otherwise rejected key is left out of the output completely, so the reader
        // sees only the value after the type.
        if(StringTools.isValidString(s))
            MessageIO.writeToken((new StringBuffer()).append("").append(s).toString(), strings[0], false, true, outputstream);
        // The value is written with the last flag set to true, the same as the key and unlike the
        // type token.
        MessageIO.writeToken(keyvaluecommand.getValue(), strings[0], false, true, outputstream);
    }

    public Command read(Session session, InputStream inputstream)
        throws IOException
    {
        String s = MessageIO.readToken(inputstream, false, strings[0]);
        if(!s.equalsIgnoreCase(getType()))
            return null;
        // Either value may come back null, and the command constructor below replaces a null with
        // an empty string.
        String s1 = MessageIO.readValue(inputstream, strings[0]);
        String s2 = MessageIO.readValue(inputstream, strings[0]);
        // When the first value is present and has the prefix, the command is built from the second
        // value (empty if missing) and the first; otherwise from the first value (empty if
        // missing) and an empty string.
        return s1 != null && s1.startsWith("") ? new KeyValueCommand(session, s2 != null ? s2 : "", s1) : new KeyValueCommand(session, s1 != null ? s1 : "", "");
    }

    private static final String EMPTY = "";
    private static final String strings[] = {
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars(""))
    };

    private static char[] decryptChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
        	ac[0] = (char)(ac[0] ^ 0x6d);
        }
        return ac;
    }

    /**
     * Each char is XORed with one of five fixed values chosen by index mod 5, then interned.
     */
    private static String decryptString(char ac[])
    {
        int j = ac.length;
        for(int k = 0; k < j; k++)
        {
        	int i = k % 5;
        	int i1 = i == 0 ? 115 : i == 1 ? 20 : i == 2 ? 106 : i == 3 ? 43 : 109;
        	ac[k] = (char)(ac[k] ^ i1);
        }
        return (new String(ac)).intern();
    }
}
