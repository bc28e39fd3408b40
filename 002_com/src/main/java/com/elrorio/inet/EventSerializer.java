/*
 * Codec for a command that carries nothing but its tag. write checks that the command's class is
 * the one named by strings[1] and then emits the tag token through MessageIO. read takes one
 * token, compares it with the tag ignoring case, and either builds a SimpleCommand for the session
 * or returns null on a mismatch. The class lookup is kept in the static SimpleCommand.cachedClass,
 * which is filled on first use.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EventSerializer implements Codec2 {

    private static final String strings[] =
    {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    public String getTag() {
        return strings[4];
    }

    /**
     * Calls loadClass only while the shared cache is still null; later calls return the cached
     * Class.
     */
    public Class getEventClass() {
        if(SimpleCommand.cachedClass == null)
            SimpleCommand.cachedClass = SimpleCommand.loadClass(strings[1]);
        return SimpleCommand.cachedClass;
    }

    public String getName() {
        return strings[0];
    }

    public boolean isPersistent() {
        return true;
    }

    public void write(Command cmd, OutputStream outputStream) throws IOException {
        // A command of any other class fails the assertion, with strings[3] as the message, before
        // anything is written.
        Assert.areEqual(cmd.getClass(), getEventClass(), strings[3]);
        // Only the tag is written; write and read both pass strings[2] to MessageIO.
        MessageIO.writeToken(getTag(), strings[2], false, false, outputStream);
    }

    public Command read(Session session, InputStream inputStream) throws IOException {
        String tag = MessageIO.readToken(inputStream, false, strings[2]);
        // Case is ignored, so the tag matches in any letter case; a null return tells the caller
        // that the token names another command type.
        if(!tag.equalsIgnoreCase(getTag()))
            return null;
        else
            return new SimpleCommand(session);
    }




    /**
     * One-character inputs are XORed with 23 before decode.
     */
    private static char[] toChars(String value) {
        char chars[] = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 23;
        return chars;
    }

    // Reverses the XOR masking of an encoded string literal.
    private static String decode(char value[]) {
        // The mask is chosen by position modulo 5: position 2 uses 73, and position 7 uses 73
        // again.
        for (int i = 0; i < value.length; i++) {
            byte mask;
            char base;
            char achar[] = value;
            int j = i;
            base = achar[j];
            switch (i % 5) {
                case 0: // '\0'
                    mask = 34;
                    break;

                case 1: // '\001'
                    mask = 98;
                    break;

                case 2: // '\002'
                    mask = 73;
                    break;

                case 3: // '\003'
                    mask = 123;
                    break;

                default:
                    mask = 23;
                    break;
            }
            achar[j] = (char) (base ^ mask);
        }
        return (new String(value)).intern();
    }






}
