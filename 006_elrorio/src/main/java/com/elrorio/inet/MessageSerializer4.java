/*
 * Implements Codec2 for SimpleCommand. write checks that the command's exact class matches getType
 * and then writes the name token. read takes one token and returns a new SimpleCommand only when
 * it equals the name, ignoring case, and returns null otherwise. getType resolves the class by
 * name on first use and keeps it in SimpleCommand.cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MessageSerializer4
implements Codec2 {

    private static final String[] strings = new String[] {
    	unscrambleString(toScrambledChars("")),
    	unscrambleString(toScrambledChars("")),
    	unscrambleString(toScrambledChars("")),
    	unscrambleString(toScrambledChars("")),
    	unscrambleString(toScrambledChars(""))
    };

    public String getName() {
        return strings[4];
    }

    public Class getType() {
        // Loads the class on the first call and stores it in SimpleCommand's static field; later
        // calls reuse the stored Class.
        return (SimpleCommand.cachedClass == null)?(SimpleCommand.cachedClass = SimpleCommand.loadClass(strings[3])):SimpleCommand.cachedClass;
    }

    public String getCode() {
        return strings[1];
    }

    public boolean isEnabled() {
        return true;
    }

    public void write(Command command, OutputStream stream)
    throws IOException {
        // Compares classes exactly, so a subclass of SimpleCommand fails this assertion.
        Assert.areEqual(command.getClass(), getType(), strings[2]);
        MessageIO.writeToken(getName(), strings[0], false, false, stream);
    }

    public Command read(Session binding, InputStream stream)
    throws IOException {
        // strings[0] is the same argument that write passes to writeToken, so reading matches
        // writing.
        String string = MessageIO.readToken(stream, true, strings[0]);
        if(!string.equalsIgnoreCase(getName())) {
            // A different token yields null rather than an exception.
            return null;
        }
        // The command takes nothing from the stream beyond the name token.
        return new SimpleCommand(binding);
    }

    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    // Reverses the XOR scrambling of an embedded string.
    private static String unscrambleString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
