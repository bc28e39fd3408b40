/*
 * Codec for a ping command that has no arguments. write emits only the command name token. read
 * consumes one token and builds a PingRequest when that token matches the name, ignoring case.
 * getType looks up the PingRequest class by name on first use and stores it in a static field
 * owned by PingRequest.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageFormat implements Codec2{
    public String getName() {
        return strings[2];
    }

    public Class getType() {
        // Only the first call does the lookup by name; later calls return the Class stored in
        // PingRequest.cachedClass.
        return PingRequest.cachedClass == null ? PingRequest.cachedClass = PingRequest.loadClass(strings[4]) : PingRequest.cachedClass;
    }

    public String getCode() {
        return strings[3];
    }

    public boolean isEnabled() {
        return true;
    }

    public void write(Command commandbase, OutputStream outputstream) throws IOException {

        // The exact runtime class is compared through Assert.areEqual, so a subclass of the ping
        // type does not match either.
        Assert.areEqual(commandbase.getClass(), getType(), strings[1]);
        MessageIO.writeToken(getName(), strings[0], false, false, outputstream);
    }

    public Command read(Session session, InputStream inputstream) throws IOException {

        // A null result tells the caller that the token named some other command; the token has
        // already been taken from the stream in both cases.
        if (!MessageIO.readToken(inputstream, false, strings[0]).equalsIgnoreCase(getName()))
            return null;
        else
            return new PingRequest(session);
    }




private static final String[] strings = {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars(""))};

private static char[] toChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
        chars[0] ^= 126;
    }
    return chars;
}

// Decodes a string literal kept in obfuscated form.
private static String decode(char[] buffer) {
    for (int i = 0, len = buffer.length; len > i; i++) {
       int key;
       switch (i % 5) {
       case 0:
           key = 79;
           break;
       case 1:
           key = 73;
           break;
       case 2:
           key = 3;
           break;
       case 3:
           key = 67;
           break;
       default:
           key = 126;
           break;
       }
       buffer[i] = (char) (buffer[i] ^ key);
    }

    return new String(buffer).intern();
}
}
