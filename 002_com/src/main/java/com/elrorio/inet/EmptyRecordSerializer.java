/*
 * Codec2 for EmptyEvent, a record with no fields, so the type-name token is the only thing written
 * or read. read returns a new EmptyEvent for the session when that token matches the type name,
 * ignoring case, and null otherwise. Unlike the dated codec, isPersistent returns false.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyRecordSerializer implements Codec2 {

    private static final String[] strings;

    static {
        String decoded[] = new String[5];
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        decoded[3] = decodeString(decodeChars(""));
        decoded[4] = decodeString(decodeChars(""));
        strings = decoded;
    }

    public String getTypeName() {
        return strings[0];
    }

    public Class getRecordClass() {
        // The class is loaded once and cached in a static field of EmptyEvent.
        return EmptyEvent.cachedClass != null ? EmptyEvent.cachedClass : (EmptyEvent.cachedClass = EmptyEvent.loadClass(strings[2]));
    }

    public String getTag() {
        return strings[4];
    }

    public boolean isPersistent() {
        return false;
    }

    public void write(Command request, OutputStream out) throws IOException {
        // The request must have exactly the record class; a subclass of it fails this check.
        Assert.areEqual(request.getClass(), getRecordClass(), strings[3]);
        MessageIO.writeToken(getTypeName(), strings[1], false, false, out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        // A mismatched token is consumed anyway before null is returned.
        String command = MessageIO.readToken(in, false, strings[1]);
        if (!command.equalsIgnoreCase(getTypeName()))
            return null;
        else
            return new EmptyEvent(session);
    }

    private static char[] decodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 124;
        return chars;
    }

    // Reverses the XOR string obfuscation with a five-value key.
    private static String decodeString(char chars[]) {
        int length = chars.length;
        for (int i = 0; i < length; i++)
            chars[i] ^= i % 5 <= 1 ? i % 5 != 0 ? 41 : 76 : i % 5 <= 2 ? 62 : i % 5 != 3 ? 124 : 113;
        return (new String(chars)).intern();
    }
}
