/*
 * Encodes a StringCommand as two text tokens, a fixed name followed by the command's value, with
 * strings[1] passed to MessageIO as the separator. Decoding reads a first token and builds a
 * StringCommand only when it matches the name, ignoring case. getType loads the command class and
 * caches it in a static field of StringCommand, so this codec shares that cache with every other
 * user of the field.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The {@link Codec2} that writes and reads a {@link StringCommand}.
 */
public final class StringMessageCodec4 implements Codec2 {

    private static final String[] strings;

    static {
        String[] obfuscated = {
                "", //0
                "", //1
                "", //2
                "", //3
        };

        strings = new String[] {decode(toChars(obfuscated[0])),
                decode(toChars(obfuscated[1])), decode(toChars(obfuscated[2])),
                decode(toChars(obfuscated[3])) };
    }

    /**
     * The same token is written first by encode and compared against in decode.
     */
    public String getName() {
        return strings[0];
    }

    /**
     * The cache lives on StringCommand, so a value stored there by other code is returned without
     * loading.
     */
    public Class getType() {
        return StringCommand.commandClass == null
                ? (StringCommand.commandClass = StringCommand.loadClass(strings[2]))
                : StringCommand.commandClass;
    }

    public String getDefaultValue() {
        return strings[3];
    }

    public boolean isEnabled() {
        return false;
    }

    public void encode(Command command, OutputStream out) throws IOException {
        StringCommand msg = (StringCommand) command;

        MessageIO.writeToken(getName(), strings[1], false, false, out);
        MessageIO.writeToken(msg.getValue(), strings[1], false, true, out);
    }

    public Command decode(Session session, InputStream in) throws IOException {
        String key = MessageIO.readToken(in, false, strings[1]);
        // On a mismatch this returns null without reading the value token.
        if (!key.equalsIgnoreCase(getName())) return null;

        String name = MessageIO.readToken(in, true, strings[1]);
        return new StringCommand(session, name);
    }

    /**
     * Only a one-character input is XORed before decode.
     */
    private static char[] toChars(String s) {
        char[] s_ = s.toCharArray();
        if (s_.length == 1) {
            s_[0] ^= 8;
        }
        return s_;
    }

    /**
     * XORs each char in place by position modulo 5 and interns the result.
     */
    private static String decode(char[] s) {
        for (int i = 0, len = s.length; i < len; i++) {
            char x = s[i];
            int t = 8;
            switch (i % 5) {
                case 0:
                    t = 95;
                    break;
                case 1:
                    t = 90;
                    break;
                case 2:
                    t = 95;
                    break;
                case 3:
                    t = 75;
                    break;
                default:
                    break;
            }
            s[i] = (char) (x ^ t);
        }
        return new String(s).intern();
    }
}
