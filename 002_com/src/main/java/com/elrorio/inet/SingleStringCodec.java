/*
 * Writes an OtherStringArgCommand as a header token followed by its single argument, both using
 * the separator strings[2]. It reads the command back by first matching the header without regard
 * to case. A header that does not match makes read return null and leaves the argument unread, so
 * the caller can tell this codec does not apply.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SingleStringCodec implements Codec2 {

    private static final String[] strings = new String[]{
        decode(xorSeed("")), decode(
            xorSeed("")),
        decode(xorSeed("")),
        decode(xorSeed(""))};

    public String getHeaderName() {

        return strings[3];
    }

    public Class getBeanClass() {

        // The loaded class is cached in OtherStringArgCommand's static field, so this codec and
        // any other code using that field share one lookup.
        if (OtherStringArgCommand.cachedClass1 == null) {
            return OtherStringArgCommand.cachedClass1 = OtherStringArgCommand.loadClass(strings[1]);
        }
        return OtherStringArgCommand.cachedClass1;
    }

    public String getKeyName() {

        return strings[0];
    }

    public boolean isSecure() {

        return false;
    }

    public void write(Command command, OutputStream output) throws IOException {

        // Passing any other command type fails with ClassCastException before any output is
        // written.
        OtherStringArgCommand argCommand = (OtherStringArgCommand)command;
        String separator = strings[2];
        // The header and argument use the same separator but a different last flag, true only for
        // the argument. read mirrors this by passing true only when reading the argument.
        MessageIO.writeToken(getHeaderName(), separator, false, false, output);
        MessageIO.writeToken(argCommand.getArgument(), separator, false, true, output);
    }

    public Command read(Session session, InputStream input) throws IOException {

        String header;
        String argument;
        header = MessageIO.readToken(input, false, strings[2]);
        if(!header.equalsIgnoreCase(getHeaderName())) {
            return null;
        }

        argument = MessageIO.readToken(input, true, strings[2]);

        return new OtherStringArgCommand(session, argument);
    }


    private static char[] xorSeed(String seed) {

        char[] chars        = seed.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x7b);
        }
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {

        int j = chars.length;
        for (int i = 0; j > i; ++i) {
            char ch = chars[i];
            int  key = 0;
            switch (i % 5) {
                case 0:
                    key = 0x2f;
                    break;
                case 1:
                    key = 0x71;
                    break;
                case 2:
                    key = 0x17;
                    break;
                case 3:
                    key = 0x7d;
                    break;
                case 4:
                    key = 0x7b;
                    break;
            }
            ch = (char)(ch ^ key);
            chars[i] = ch;
        }
        return new String(chars).intern();
    }
}
