/*
 * Codec for TextParameterCommand. write emits the tag token followed by the command's text as a
 * second token, and read expects the same two tokens in that order. read returns null if the first
 * token does not match the tag, ignoring case. The event class is looked up by the name in
 * strings[2] and kept in the static TextParameterCommand.cachedClass from its first use. Both
 * directions pass strings[0] to MessageIO.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ObjectEventSerializer implements Codec2 {

    private static final String strings[] =
    {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };


    public String getTag()
    {
        return strings[3];
    }

    public Class getEventClass()
    {
        // loadClass is called only while the shared cache is null; later calls return the stored
        // Class.
        if(com.elrorio.inet.TextParameterCommand.cachedClass == null)
            com.elrorio.inet.TextParameterCommand.cachedClass = com.elrorio.inet.TextParameterCommand.loadClass(strings[2]);
        return com.elrorio.inet.TextParameterCommand.cachedClass;
    }

    public String getName()
    {
        return strings[1];
    }

    public boolean isPersistent()
    {
        return true;
    }

    public void write(Command cmd, OutputStream outputStream)
            throws IOException
        {
            // The cast throws ClassCastException for any other command type; there is no separate
            // class assertion.
            TextParameterCommand pCmd = (TextParameterCommand)cmd;
            MessageIO.writeToken(getTag(), strings[0], false, false, outputStream);
            // The fourth argument is true only for the text token; read likewise passes true only
            // when it reads the text.
            MessageIO.writeToken(pCmd.getText(), strings[0], false, true, outputStream);
        }

    public Command read(Session session, InputStream inputStream)
            throws IOException
        {
            String tag = MessageIO.readToken(inputStream, false, strings[0]);
            // On a tag mismatch the text token is left unread.
            if(!tag.equalsIgnoreCase(getTag()))
                return null;
            String str = MessageIO.readToken(inputStream, true, strings[0]);
            return new TextParameterCommand(session, str);
        }







    /**
     * One-character inputs are XORed with 77 before decode.
     */
    private static char[] toChars(String value) {
        char chars[] = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 77;
        return chars;
    }

    // Reverses the XOR masking of an encoded string literal.
    private static String decode(char value[]) {
        // The mask is chosen by position modulo 5: position 1 uses 87, and position 6 uses 87
        // again.
        for (int i = 0; i < value.length; i++) {
            byte mask;
            char base;
            char achar[] = value;
            int j = i;
            base = achar[j];
            switch (i % 5) {
                case 0: // '\0'
                    mask = 85;
                    break;

                case 1: // '\001'
                    mask = 87;
                    break;

                case 2: // '\002'
                    mask = 69;
                    break;

                case 3: // '\003'
                    mask = 62;
                    break;

                default:
                    mask = 77;
                    break;
            }
            achar[j] = (char) (base ^ mask);
        }
        return (new String(value)).intern();
    }


}
