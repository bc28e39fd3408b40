/*
 * Writes a TwoArgCommand as a header token and its two arguments, all using the separator
 * strings[0]. It reads the command back by matching the header case-insensitively and then reading
 * two values. A mismatched header returns null without consuming the values, and absent values
 * become empty strings, so a command built here never holds a null argument.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringArrayCodec implements Codec2 {

    private static final String[] strings = new String[]{
        decode(xorSeed("")), decode(
            xorSeed("")),
        decode(xorSeed("")), decode(xorSeed(""))};

    public String getHeaderName() {

        return strings[2];
    }

    public Class getBeanClass() {

        // The class lookup is cached in TwoArgCommand's static field and shared with any other
        // code that fills it.
        if (TwoArgCommand.cachedClass1 == null) {
            return TwoArgCommand.cachedClass1 = TwoArgCommand.loadClass(strings[3]);
        }
        return TwoArgCommand.cachedClass1;
    }

    public String getKeyName() {

        return strings[1];
    }

    public boolean isSecure() {

        return false;
    }

    public void write(Command command, OutputStream output) throws IOException {

        // Any other command type fails here with ClassCastException before any output is written.
        TwoArgCommand twoArgCommand = (TwoArgCommand)command;
        String separator = strings[0];
        // All three tokens use identical flags. The arguments are written with writeToken but read
        // back with readValue.
        MessageIO.writeToken(getHeaderName(), separator, false, true, output);
        MessageIO.writeToken(twoArgCommand.getFirstArgument(), separator, false, true, output);
        MessageIO.writeToken(twoArgCommand.getSecondArgument(), separator, false, true, output);
    }

    public Command read(Session session, InputStream input) throws IOException {

        String header;
        String first;
        String second;
        header = MessageIO.readToken(input, false, strings[0]);
        if(!header.equalsIgnoreCase(getHeaderName())) {
            return null;
        }

        // readValue may give null, for example when only one value follows the header; the command
        // then gets that value and "" as its second argument.
        first = MessageIO.readValue(input, strings[0]);
        second = MessageIO.readValue(input, strings[0]);

        return new TwoArgCommand(session, first != null ?
                                     first : "", second != null ? second : "");
    }

    private static char[] xorSeed(String seed) {

        char[] chars        = seed.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x2c);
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
                    key = 0x77;
                    break;
                case 1:
                    key = 0x17;
                    break;
                case 2:
                    key = 0xb;
                    break;
                case 3:
                    key = 0x60;
                    break;
                case 4:
                    key = 0x2c;
                    break;
            }
            ch = (char)(ch ^ key);
            chars[i] = ch;
        }
        return new String(chars).intern();
    }
}
