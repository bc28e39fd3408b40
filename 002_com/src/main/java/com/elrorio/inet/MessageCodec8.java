package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.transfer.TransferCommand;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MessageCodec8 implements Codec2
{

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    /**
     * @return the tag of this message
     */
    public String getTag()
    {
        return strings[4];
    }

    /**
     * @return the <code>Class</code> of this message
     */
    public Class getHandlerClass()
    {
        return EmptyCommand.commandClass == null
                ? (EmptyCommand.commandClass = EmptyCommand.loadClass(strings[2]))
                : EmptyCommand.commandClass;
    }

    /**
     * @return the name of the command
     */
    public String getName()
    {
        return strings[0];
    }

    /**
     * @return <code>true</code>
     */
    public boolean isSelfDescribing()
    {
        return true;
    }

    /**
     * Writes the specified request to the <code>OutputStream</code>
     *
     * @param message the message
     * @param out     the <code>OutputStream</code> to write to
     * @throws IOException if an i/o error occurs
     */
    public void write(TransferCommand message, OutputStream out)
            throws IOException
    {
        Assert.areEqual(message.getClass(), getHandlerClass(), strings[3]);
        MessageIO.writeToken(getTag(),strings[1],
                false,false, out);
    }

    /**
     * Reads a new <code>EmptyCommand</code> from the specified
     * <code>InputStream</code>.
     *
     * @param session the <code>Session</code>
     * @param in      the <code>InputStream</code>
     * @return a new <code>EmptyCommand</code>, or <code>null</code> if the tag does not match
     * @throws IOException if an i/o error occurs
     */
    public TransferCommand read(Session session, InputStream in)
            throws IOException
    {
        String msgTag;
        msgTag = MessageIO.readToken(in, true,strings[1]);
        if(!msgTag.equalsIgnoreCase(getTag()))
            return null;
        return new EmptyCommand(session);

    }

    private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x1F);
        }
        return result;
    }

    private static String xorDecode(char[] key) {
        char[] decoded = key;
        for (int i = 0, len = decoded.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 0x3F;
                    break;
                case 1:
                    decoded[i] ^= 0x27;
                    break;
                case 2:
                    decoded[i] ^= 0x5B;
                    break;
                case 3:
                    decoded[i] ^= 0xF;
                    break;
                default:
                    decoded[i] ^= 0x1F;
            }
        }
        return new String(decoded).intern();
    }


}
