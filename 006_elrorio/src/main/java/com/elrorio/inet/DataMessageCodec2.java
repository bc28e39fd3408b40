/*
 * Text codec for a command that carries a single string value. write emits the codec's name token
 * and then the command's value, passing the same constant with each token. read reads one token
 * and returns null when it is not the name, ignoring case; otherwise it reads the value token and
 * wraps it in a StringCommand for the session. The command class is looked up by name once and
 * cached in a static field on StringCommand. isEnabled returns false unconditionally.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DataMessageCodec2 implements Codec2 {

    /**
     * Decoded once at class initialization. Index 0 is the command class name, 1 is passed with
     * every token read or written, 2 is the codec name and 3 its code.
     */
    private static final String[] strings = {
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars(""))
    };

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        // The cache is a field on StringCommand, so every user of that field shares a single
        // lookup.
        return null != StringCommand.loadedClass ? StringCommand.loadedClass : (StringCommand.loadedClass = StringCommand.loadClass(
                    strings[0]));
    }

    public String getCode() {
        return strings[3];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        StringCommand message = (StringCommand) command;

        // The name is written with the final flag false and the value with it true, matching the
        // flags that read passes for the same two tokens.
        MessageIO.writeToken(getName(), strings[1], false, false, out);
        MessageIO.writeToken(message.getValue(), strings[1], false, true, out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        String message = MessageIO.readToken(in, false, strings[1]);
        // A name mismatch returns null rather than throwing, and the token has already been
        // consumed from in.
        if(!message.equalsIgnoreCase(getName())) {
            return null;
        }

        String stmValue = MessageIO.readToken(in, true, strings[1]);
        return new StringCommand(session, stmValue);
    }

    /**
     *  Convert the string into a character array using a key
     *
     *@param  key  The string to convert
     *@return      A character array from the string
     */
    private static char[] toKeyedChars(String key) {
        char[] ca = key.toCharArray();

        // A single-character input gets an extra XOR before fromKeyedChars runs.
        if (ca.length == 1) {
            ca[0] = (char) (63 ^ ca[0]);
        }
        return ca;
    }

    /**
     *  Decode the characters with the rotating key into a string
     *
     *@param  ca  The character array to convert
     *@return     The interned decoded string
     */
    private static String fromKeyedChars(char[] ca) {
        // The key is chosen by the character's index modulo 5; for example, index 6 uses the case
        // 1 key.
        for (int ctr = 0, len = ca.length; ctr < len; ctr++) {
            int key;
            switch (ctr % 5) {
                case 0 :
                    key = 107;

                    break;
                case 1 :
                    key = 110;

                    break;
                case 2 :
                    key = 8;

                    break;
                case 3 :
                    key = 114;

                    break;

                default :
                    key = 63;
            }
            ca[ctr] = (char) (key ^ ca[ctr]);
        }
        return (new String(ca)).intern();
    }
}
