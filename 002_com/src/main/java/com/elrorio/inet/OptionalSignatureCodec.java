/*
 * Serializes AuthRequest commands as a boolean flag and a username byte string. A password byte
 * string follows only when the flag is true. read mirrors that layout and attaches the two token
 * arrays supplied by the caller. Two labels are decoded at class load: the second is returned as
 * the type, and the first is the command class name, resolved once and cached.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class OptionalSignatureCodec implements TypedProtocolHandler {

    static Class commandClass;

    private static final String[] labels = {decode(toChars("")),
                                            decode(toChars(""))};

    public String getType() {
        return labels[1];
    }

    public Class[] getClasses() {
        return new Class[]{commandClass == null ? (commandClass = classForName(labels[0])) : commandClass};
    }

    public void write(Command command, OutputStream stream) throws IOException {
        // A null password is written as a false flag with no password field. A zero-length
        // password is written as a true flag plus an empty field, so the two stay distinguishable
        // on read.
        if (((AuthRequest)command).getPassword() == null) {
            BooleanCodec.writeFlag(false, stream);
            StringCodec.writeBytes(((AuthRequest)command).getUsername(), stream);
        } else {
            // The order is flag, username, then password. read depends on exactly this order.
            BooleanCodec.writeFlag(true, stream);
            StringCodec.writeBytes(((AuthRequest)command).getUsername(), stream);
            StringCodec.writeBytes(((AuthRequest)command).getPassword(), stream);
        }
    }

    public Command read(Session session, byte[] defaultToken, byte[] defaultTokenBytes, InputStream stream) throws IOException {
        // The password stays null when the flag is false, matching the null the writer tested for.
        final boolean hasPassword = BooleanCodec.readFlag(stream);
        final byte[] username = StringCodec.readBytes(stream);
        byte[] password = null;
        if (hasPassword) {
            password = StringCodec.readBytes(stream);
        }

        // The caller's token arrays are passed straight into the command, without being read from
        // the stream.
        return new AuthRequest(session, defaultToken, defaultTokenBytes, username, password);
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Wraps ClassNotFoundException as the cause of an unchecked NoClassDefFoundError.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Converts a masked constant to characters, adjusting single-character values.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2a;
        }
        return chars;
    }

    /**
     * Decodes a masked string constant.
     */
    private static String decode(char[] chars) {
        // Positions 2 and 3 share key 79, so only four distinct keys cycle across every five
        // characters.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
