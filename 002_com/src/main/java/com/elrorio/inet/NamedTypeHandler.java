/*
 * A Codec2 for ConnectionEvent2 that encodes the event as a single token, the handler's name, with
 * no parameters. write first asserts that the event's runtime class equals the handled class
 * exactly, passing strings[3] as the third argument. read consumes one token and returns a new
 * ConnectionEvent2 for the session when the token matches the name ignoring case, and null
 * otherwise. The handled class is loaded by name on first use and cached in
 * ConnectionEvent2.cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import com.elrorio.inet.command.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedTypeHandler implements Codec2 {

    //~ Static fields/initializers ---------------------------------------------

    private static final String[] strings =
        { decodeString(decodeChars("")), decodeString(decodeChars("")),
          decodeString(decodeChars("")), decodeString(decodeChars("")),
          decodeString(decodeChars("")) };

    public String getName() {
        return strings[0];
    }

    public Class getHandledClass() {
        // The cache check and the assignment are not synchronized, so two first calls may both
        // call classForName.
        return (ConnectionEvent2.cachedClass == null)
            ? (ConnectionEvent2.cachedClass =
                   ConnectionEvent2.classForName(strings[1]))
            : ConnectionEvent2.cachedClass;
    }

    public String getTag() {
        return strings[4];
    }

    public boolean isSupported() {
        return true;
    }

    public void write(Command event, OutputStream out) throws IOException {
        // Compares Class objects exactly, so a subclass of ConnectionEvent2 does not pass this
        // check.
        Assert.areEqual(event.getClass(), getHandledClass(), strings[3]);
        MessageIO.writeToken(getName(), strings[2], false, false, out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        // The token is read from the stream whether or not it matches, so a null return still
        // leaves that token consumed.
        if (!MessageIO.readToken(in, false, strings[2]).equalsIgnoreCase(getName())) {
            return null;
        }

        return new ConnectionEvent2(session);
    }

    private static char[] decodeChars(String in) {
        char[] result = in.toCharArray();

        // XORs a one-character input with 111, the same constant as decodeString's fifth key.
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 111);
        }

        return result;
    }

    private static String decodeString(char[] in) {
        // Each character's key depends on i % 5; the XOR happens in place before the String is
        // built and interned.
        for (int i = 0, a = in.length; i < a; i++) {
            char ch = in[i];
            int key;

            switch (i % 5) {
            case 0:
                key = 0x45;
                break;
            case 1:
                key = 0x67;
                break;
            case 2:
                key = 0x73;
                break;
            case 3:
                key = 0x76;
                break;
            default:
                key = 111;
                break;
            }

            in[i] = (char) (ch ^ key);
        }

        return new String(in).intern();
    }

}
