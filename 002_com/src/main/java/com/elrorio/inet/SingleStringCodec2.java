/*
 * Codec for CommandEvent commands that carry one string argument after the type token. writeBody
 * writes the type and then the argument, using a different last flag for each. read checks the
 * type token, ignoring case, returns null on a mismatch and otherwise reads the argument with the
 * other flag setting and builds a CommandEvent. isEnabled returns false.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SingleStringCodec2
    implements Codec2
{

    public SingleStringCodec2()
    {
    }

    public String getType()
    {
        return strings[1];
    }

    public Class getImplClass()
    {
        // The class is loaded by name on the first call and cached in CommandEvent's static field
        // after that.
        return CommandEvent.registeredClass != null ? CommandEvent.registeredClass : (CommandEvent.registeredClass = CommandEvent.loadClass(strings[2]));
    }

    public String getTag()
    {
        return strings[3];
    }

    public boolean isEnabled()
    {
        return false;
    }

    public void writeBody(Command command, OutputStream outputstream)
        throws IOException
    {
        // The command is cast without a class check, so any other command type throws
        // ClassCastException.
        CommandEvent commandevent = (CommandEvent)command;
        MessageIO.writeToken(getType(), strings[0], false, false, outputstream);
        // The argument is written with the last flag true and the type token with it false; read
        // uses the matching flags.
        MessageIO.writeToken(commandevent.getArgument(), strings[0], false, true, outputstream);
    }

    public Command read(Session session, InputStream inputstream)
        throws IOException
    {
        String s = MessageIO.readToken(inputstream, false, strings[0]);
        if(!s.equalsIgnoreCase(getType()))
            return null;
        // The argument is read as a token with the second flag set to true, unlike the type token,
        // which uses false.
        String s1 = MessageIO.readToken(inputstream, true, strings[0]);
        return new CommandEvent(session, s1);
    }

    private static final String strings[] = {
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars(""))
    };

    private static char[] decryptChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
        	ac[0] = (char)(ac[0] ^ 0x76);
        }
        return ac;
    }

    /**
     * Each char is XORed with one of five fixed values selected by index mod 5, then interned.
     */
    private static String decryptString(char ac[])
    {
        int j = ac.length;
        for(int k = 0; k < j; k++)
        {
        	int i = k % 5;
        	int i1 = i == 0 ? 78 : i == 1 ? 109 : i == 2 ? 25 : i == 3 ? 67 : 118;
        	ac[k] = (char)(ac[k] ^ i1);
        }
        return (new String(ac)).intern();
    }
}
