/*
 * A Codec2 that writes and reads an IntParameterCommand as two text tokens: the handler's name,
 * then the command's index in decimal. Both tokens pass strings[1] as the separator argument to
 * MessageIO. read returns null instead of throwing when the first token is not this handler's name
 * (compared ignoring case). getHandledClass loads the command class by name on first use and
 * caches it in a static field of IntParameterCommand.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IntTypeHandler implements Codec2 {

    //~ Static fields/initializers ---------------------------------------------

    private static final String[] strings =
        { decodeString(decodeChars("")), decodeString(decodeChars("")),
          decodeString(decodeChars("")), decodeString(decodeChars("")) };

    public String getName() {
        return strings[3];
    }

    public Class getHandledClass() {
        // The cache has no lock, so concurrent first calls may each call loadClass, and whichever
        // assignment runs last is the one that stays.
        return (IntParameterCommand.classRef == null)
            ? (IntParameterCommand.classRef =
                   IntParameterCommand.loadClass(strings[2]))
            : IntParameterCommand.classRef;
    }

    public String getTag() {
        return strings[0];
    }

    public boolean isSupported() {
        return true;
    }

    public void write(Command in, OutputStream out) throws IOException {
        // Any other Command type causes a ClassCastException here.
        IntParameterCommand event = (IntParameterCommand) in;

        MessageIO.writeToken(getName(), strings[1], false, false, out);
        // The index is written in decimal; for example, 42 becomes the token "42", with true as
        // the last flag, unlike the name token.
        MessageIO.writeToken(Integer.toString(event.getIndex()), strings[1], false, true,
                    out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        // For each token, the readToken flag matches the last flag write used: false for the name
        // and true for the index.
        if (!MessageIO.readToken(in, false, strings[1]).equalsIgnoreCase(getName())) {
            return null;
        }

        // A non-numeric token makes Integer.parseInt throw NumberFormatException, which is
        // unchecked and not an IOException.
        int index = Integer.parseInt(MessageIO.readToken(in, true, strings[1]));

        return new IntParameterCommand(session, index);
    }

    private static char[] decodeChars(String in) {
        char[] result = in.toCharArray();

        // Only a one-character input is XORed, with 68, the final key of decodeString's five-step
        // cycle.
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 68);
        }

        return result;
    }

    private static String decodeString(char[] in) {
        // Keys repeat every five characters; the array is XORed in place and then interned as a
        // String.
        for (int i = 0, a = in.length; i < a; i++) {
            char ch = in[i];
            int key;

            switch (i % 5) {
            case 0:
                key = 0x64;
                break;
            case 1:
                key = 0x12;
                break;
            case 2:
                key = 0x4A;
                break;
            case 3:
                key = 0x3E;
                break;
            default:
                key = 68;
                break;
            }

            in[i] = (char) (ch ^ key);
        }

        return new String(in).intern();
    }

}
