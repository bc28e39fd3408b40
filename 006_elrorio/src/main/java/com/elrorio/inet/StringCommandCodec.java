/*
 * Writes and reads NamedStringCommand objects as a name token followed by an argument token,
 * through MessageIO with strings[0] as the shared token argument. read returns null when the first
 * token is not this codec's name. getType loads the command class by name once and stores it in
 * the static NamedStringCommand.classRef field. isEnabled always returns false.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringCommandCodec
    implements Codec2
{
    /**
     * Decoded at class load: entry 3 is the name, 1 the code, 2 the class name given to loadClass,
     * and 0 the token argument.
     */
    private static final String[] strings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    public String getName() {
        return strings[3];
    }

    public Class getType() {
        // Loads the class on the first call only. Later calls, and any other code reading
        // NamedStringCommand.classRef, get the same cached Class.
        if (null == NamedStringCommand.classRef) {
            NamedStringCommand.classRef = NamedStringCommand.loadClass(strings[2]);
        }
        return NamedStringCommand.classRef;
    }

    public String getCode() {
        return strings[1];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream oStream) throws IOException {
        // Any other command type makes this cast throw ClassCastException.
        NamedStringCommand cmd = (NamedStringCommand)command;
        // The name token comes first because read checks it before reading the argument.
        MessageIO.writeToken(getName(), strings[0], false, false, oStream);
        MessageIO.writeToken(cmd.getArgument(), strings[0], false, true, oStream);
    }

    public Command read(Session session, InputStream iStream) throws IOException {
        String name = MessageIO.readToken(iStream, false, strings[0]);
        // The names are compared ignoring case. On a mismatch the argument token is left unread
        // and null is returned.
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }
        String argument = MessageIO.readToken(iStream, true, strings[0]);
        return new NamedStringCommand(session, argument);
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Only single-char inputs get this extra XOR with 71.
        if (1 == chars.length) {
            ((char[]) chars)[0] = (char)(chars[0] ^ 71);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = ((char[]) chars).length; i < length; i++) {
            int xor;
            // The keys cycle 61, 8, 53, 100, 71 by index modulo 5, so index 3 uses 100.
            switch (i % 5) {
            case 0:
                xor = 61;
                break;
            case 1:
                xor = 8;
                break;
            case 2:
                xor = 53;
                break;
            case 3:
                xor = 100;
                break;
            default:
                xor = 71;
            }
            chars[i] = (char)(chars[i] ^ xor);
        }
        return (new String(chars)).intern();
    }
}
