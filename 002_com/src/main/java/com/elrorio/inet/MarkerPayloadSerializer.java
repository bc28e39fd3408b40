/*
 * Writes ParameterlessCommandB as a single name token with no parameters. read returns a new
 * command when the first token matches the name case-insensitively, and null otherwise. This codec
 * reports itself as enabled. The command class is loaded by name once and cached in the static
 * field ParameterlessCommandB.cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MarkerPayloadSerializer implements Codec2 {

    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };


    public String getCommandName() {
        return strings[2];
    }

    public Class getCommandClass() {
        // Loads the class on the first call only, then reuses the cached value.
        return ParameterlessCommandB.cachedClass == null ? (ParameterlessCommandB.cachedClass = ParameterlessCommandB.loadClass(strings[4])) : ParameterlessCommandB.cachedClass;
    }

    public String getDescription() {
        return strings[3];
    }

    public boolean isEnabled() {
        return true;
    }


    public void write(Command command, OutputStream output) throws IOException {
        // Requires an exact class match, so a subclass of ParameterlessCommandB fails the
        // assertion before anything is written.
        Assert.areEqual(command.getClass(), getCommandClass(), strings[0]);

        MessageIO.writeToken(getCommandName(), strings[1], false, false, output);
    }

    public Command read(Session session, InputStream input) throws IOException {
        // The name token is consumed even on a mismatch. Null then tells the caller this codec
        // does not apply.
        if(!MessageIO.readToken(input, false, strings[1]).equalsIgnoreCase(getCommandName()))
            return null;

        return new ParameterlessCommandB(session);
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();

        if(c.length == 1)
            c[0] = (char)(c[0] ^ 57);

        return c;
    }

    private static String xorDecode(char[] s) {
        char[] d = s;
        int len = s.length;

        // The key cycles 114, 72, 100, 110, 57 by i % 5. A one-char input is XORed with 57 ^ 114 =
        // 75 overall.
        for(int i = 0; i < len; ++i)
            s[i] ^= (char)((i % 5) == 0 ? 114 : ((i % 5) == 1 ? 72 : ((i % 5) == 2 ? 100 : ((i % 5) == 3 ? 110 : 57))));

        return new String(d).intern();
    }
}
