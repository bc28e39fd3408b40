/*
 * Serializes and parses a command that carries no arguments. write checks that the command's class
 * matches getType and then emits only the name token. read consumes one token and, if it matches
 * the name ignoring case, builds a PassiveModeCommand for the session. Every constant comes from
 * the strings table, which is filled once at class initialization by running each literal through
 * toXorChars and then xorToString.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BinaryMessageSerializer implements Codec2 {

    private static final String[] strings = {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    public BinaryMessageSerializer() {
    }

    public String getName() {
        return strings[4];
    }

    public Class getType() {
        // Loads the class named by strings[0] on first use and keeps it in
        // PassiveModeCommand.cachedClass, so later calls return the cached Class without another
        // lookup.
        return (PassiveModeCommand.cachedClass == null) ? (PassiveModeCommand.cachedClass = PassiveModeCommand.loadClass(strings[0])) : PassiveModeCommand.cachedClass;
    }

    public String getCode() {
        return strings[1];
    }

    public boolean isEnabled() {
        return true;
    }

    public void write(Command command, OutputStream outputstream)
        throws IOException {
        Assert.areEqual(command.getClass(), getType(), strings[2]);
        MessageIO.writeToken(getName(), strings[3], false, false, outputstream);
    }

    public Command read(Session messagebinding, InputStream inputstream)
        throws IOException {
        String s = MessageIO.readToken(inputstream, false, strings[3]);
        if (!s.equalsIgnoreCase(getName())) {
            // A first token other than this codec's name yields null rather than an exception, and
            // nothing further is read from the stream.
            return null;
        }
        else {
            PassiveModeCommand binarymessage = new PassiveModeCommand(messagebinding);
            return binarymessage;
        }
    }

    // Decodes an encoded string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the position modulo 5; index 7, for example, gives 7 % 5 = 2 and
            // therefore key 25.
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
