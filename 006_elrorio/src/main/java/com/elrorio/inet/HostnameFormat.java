/*
 * Codec for ExecRequest commands. write emits the command name followed by the request's argument.
 * read expects the same two tokens and returns null when the first token names a different
 * command. getType looks up the command class by name on first use and stores it in ExecRequest's
 * static cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class HostnameFormat implements Codec2{
    public String getName() {
        return strings[3];
    }

    public Class getType() {
        return ExecRequest.cachedClass == null ? ExecRequest.cachedClass = ExecRequest.loadClass(strings[2]) : ExecRequest.cachedClass;
    }

    public String getCode() {
        return strings[1];
    }

    public boolean isEnabled() {
        return true;
    }

    public void write(Command commandbase, OutputStream outputstream) throws IOException {
        // The cast expects only commands of the type returned by getType; any other command throws
        // ClassCastException.
        ExecRequest execrequest = (ExecRequest) commandbase;
        MessageIO.writeToken(getName(), strings[0], false, false, outputstream);

        // The argument token is written with the last flag true and read back with readToken's
        // flag true, while the name uses false in both directions; the two sides must stay
        // matched.
        MessageIO.writeToken(execrequest.getArgument(), strings[0], false, true, outputstream);
    }

    public Command read(Session session, InputStream inputstream) throws IOException {
        String id;
        id = MessageIO.readToken(inputstream, false, strings[0]);
        // The name comparison ignores case. When it fails, the name token has already been
        // consumed from the stream.
        if (!id.equalsIgnoreCase(getName()))
            return null;
        String argument
;
        // The argument is read only after the name has matched.
        argument = MessageIO.readToken(inputstream, true, strings[0]);
        return new ExecRequest(session, argument);
    }




private static final String[] strings = {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars(""))};

private static char[] toChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
        chars[0] ^= 9;
    }
    return chars;
}

// Decodes a string literal kept in obfuscated form.
private static String decode(char[] buffer) {
    for (int i = 0, len = buffer.length; len > i; i++) {
       int key;
       switch (i % 5) {
       case 0:
           key = 87;
           break;
       case 1:
           key = 37;
           break;
       case 2:
           key = 7;
           break;
       case 3:
           key = 26;
           break;
       default:
           key = 9;
           break;
       }
       buffer[i] = (char) (buffer[i] ^ key);
    }

    return new String(buffer).intern();
}
}
