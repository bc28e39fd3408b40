/*
 * Writes ParameterlessCommandA as a single name token with no parameters. read returns a new
 * command when the first token matches the name case-insensitively, and null otherwise. isEnabled
 * reports this codec as disabled. The command class is loaded by name once and cached in the
 * static field ParameterlessCommandA.cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyPayloadSerializer implements Codec2 {

    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };


    public String getCommandName() {
        return strings[1];
    }

    public Class getCommandClass() {
        // Loads the class on the first call only, then reuses the cached value.
        return ParameterlessCommandA.cachedClass == null ? (ParameterlessCommandA.cachedClass = ParameterlessCommandA.loadClass(strings[0])) : ParameterlessCommandA.cachedClass;
    }

    public String getDescription() {
        return strings[4];
    }

    public boolean isEnabled() {
        return false;
    }


    public void write(Command message, OutputStream output) throws IOException {
        // Requires an exact class match, so a subclass of the command class fails the assertion.
        Assert.areEqual(message.getClass(), getCommandClass(), strings[2]);

        MessageIO.writeToken(getCommandName(), strings[3], false, false, output);
    }

    public Command read(Session session, InputStream input) throws IOException {
        // The name token is consumed even when it does not match. Null then tells the caller this
        // codec does not apply.
        if(!MessageIO.readToken(input, false, strings[3]).equalsIgnoreCase(getCommandName()))
            return null;

        return new ParameterlessCommandA(session);
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();

        if(c.length == 1)
            c[0] = (char)(c[0] ^ 102);

        return c;
    }

    private static String xorDecode(char[] s) {
        char[] d = s;
        int len = s.length;

        // The key cycles 107, 121, 86, 37, 102 by i % 5.
        for(int i = 0; i < len; ++i)
            s[i] ^= (char)((i % 5) == 0 ? 107 : ((i % 5) == 1 ? 121 : ((i % 5) == 2 ? 86 : ((i % 5) == 3 ? 37 : 102))));

        return new String(d).intern();
    }
}
