package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The <code>CommandCodec</code> class writes and reads a
 * <code>StringEvent</code> command to and from a stream.
 */

public final class CommandCodec implements Codec2 {

    // XOR keys for the encoded strings below
    private static final char[] keys = {
        19, 57, 65, 90, 68
    };

    private static final String[] strings = {
        decryptString(toXorChars("")), decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars(""))
    };

    /**
     * Returns the name written in front of the command.
     *
     * @return the name.
     */
    public String getName() {
        return strings[1];
    }

    /**
     * Returns the class of command handled by this codec.
     *
     * @return the command class.
     */
    public Class getType() {
        return StringEvent.clazz == null ? (StringEvent.clazz = StringEvent.loadClass(strings[3])) : StringEvent.clazz;
    }

    /**
     * Returns the code of this codec.
     *
     * @return the code.
     */
    public String getCode() {
        return strings[2];
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Writes the string event data to a stream.
     *
     * @param command the specified command.
     * @param stream the output stream.
     * @exception java.io.IOException thrown.
     */
    public void write(Command command, OutputStream stream)
        throws IOException
    {
        StringEvent stringEvent = (StringEvent) command;
        MessageIO.writeToken(getName(), strings[0], false, false, stream);
        MessageIO.writeToken(stringEvent.getValue(), strings[0], false, true, stream);
    }

    /**
     * Reads the string event data from a stream.
     *
     * @param session the session instance.
     * @param stream the input stream.
     * @exception java.io.IOException thrown.
     * @return the command string event, or null if the stream holds another command.
     */
    public Command read(Session session, InputStream stream)
        throws IOException
    {
        String s = MessageIO.readToken(stream, false, strings[0]);
        if (!s.equalsIgnoreCase(getName()))
            return null;
        s = MessageIO.readToken(stream, true, strings[0]);
        StringEvent stringEvent = new StringEvent(session, s != null ? s : "");
        return stringEvent;
    }

    private static String decryptString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= keys[i % 5];
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x44;
        }
        return chars;
    }

}
