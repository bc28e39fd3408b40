/*
 * Converts a NamedParameterCommand to and from two tokens: the command name, then its single
 * parameter string. read returns null if the first token does not match the name
 * case-insensitively. Otherwise it reads the parameter token and wraps it with the session. The
 * command class is loaded once and cached in the static field NamedParameterCommand.cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextPayloadSerializer implements Codec2 {

    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };


    public String getCommandName() {
        return strings[3];
    }

    public Class getCommandClass() {
        // Loads the class on the first call only, then reuses the cached value.
        return NamedParameterCommand.cachedClass == null ? (NamedParameterCommand.cachedClass = NamedParameterCommand.loadClass(strings[1])) : NamedParameterCommand.cachedClass;
    }

    public String getDescription() {
        return strings[2];
    }

    public boolean isEnabled() {
        return true;
    }


    public void write(Command message, OutputStream output) throws IOException {
        // The cast throws ClassCastException for any other command type; no class assertion runs
        // first.
        NamedParameterCommand command = (NamedParameterCommand)message;

        MessageIO.writeToken(getCommandName(), strings[0], false, false, output);
        // The parameter token is written with the last flag set, which matches read passing true
        // for the second token.
        MessageIO.writeToken(command.getParameter(), strings[0], false, true, output);
    }

    public Command read(Session session, InputStream input) throws IOException {
        // On a mismatch only the name token is consumed, and the parameter is left unread.
        if(!MessageIO.readToken(input, false, strings[0]).equalsIgnoreCase(getCommandName()))
            return null;

        String param = MessageIO.readToken(input, true, strings[0]);

        return new NamedParameterCommand(session, param);
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();

        if(c.length == 1)
            c[0] = (char)(c[0] ^ 106);

        return c;
    }

    private static String xorDecode(char[] s) {
        char[] d = s;
        int len = s.length;

        // The key cycles 105, 61, 88, 91, 106 by i % 5. A one-char input is XORed with 106 ^ 105 =
        // 3 overall.
        for(int i = 0; i < len; ++i)
            s[i] ^= (char)((i % 5) == 0 ? 105 : ((i % 5) == 1 ? 61 : ((i % 5) == 2 ? 88 : ((i % 5) == 3 ? 91 : 106))));

        return new String(d).intern();
    }
}
