/*
 * Serializes and parses ExpressionEvent commands as two tokens through MessageIO: a name token
 * equal to getName(), then the event value as formatted by AddressCodec. read returns null when
 * the first token does not match the name, ignoring case. Otherwise it parses the second token
 * with AddressCodec.parse and wraps the result in a new ExpressionEvent for the given session.
 * getType loads the event class by name and caches it in a static field on ExpressionEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MessageCodec2 implements Codec2 {

    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        // The first call loads the class named by strings[0] and stores it in
        // ExpressionEvent.cachedClass, and later calls return the stored value.
        return ExpressionEvent.cachedClass == null ? (ExpressionEvent.cachedClass = ExpressionEvent.loadClass(strings[0])) : ExpressionEvent.cachedClass;
    }

    public String getCode() {
        return strings[3];
    }

    public boolean isEnabled() {
        return true;
    }

    public void write(Command command, OutputStream io) throws IOException {
        // A command that is not an ExpressionEvent raises ClassCastException here.
        ExpressionEvent event = (ExpressionEvent) command;
        MessageIO.writeToken(getName(), strings[1], false, false, io);
        // Only this value token is written with the last flag set, and read likewise passes true
        // only when it reads the second token.
        MessageIO.writeToken(AddressCodec.format(event.getValue(), true, true), strings[1], false, true, io);
    }

    public Command read(Session session, InputStream io) throws IOException {
        String message = MessageIO.readToken(io, false, strings[1]);
        // On a mismatch this method has read only the first token and returns null instead of a
        // command.
        if (!message.equalsIgnoreCase(getName()))
            return null;
        Command remote = AddressCodec.parse(MessageIO.readToken(io, true, strings[1]), null, null);
        return new ExpressionEvent(session, remote);
    }

    /**
     * Doctor the input text a little bit to hide the real strings
     */
    private static char[] decodeChars(String raw) {
        char[] charArray = raw.toCharArray();
        // For a single character the net effect with the index-0 key 0x06 is an XOR with 0x7d ^
        // 0x06 = 0x7b.
        if (charArray.length == 1)
            charArray[0] ^= 0x7d;
        return charArray;
    }

    /**
     * Transform the doctored input text into an interned string.
     */
    private static String decodeString(char[] encChars) {
        for (int i = 0, len = encChars.length; i < len; i++) {
            int xorKey;
            switch (i % 5) {
                case 0:
                    xorKey = 0x06;
                    break;
                case 1:
                    xorKey = 0x45;
                    break;
                case 2:
                    xorKey = 0x5b;
                    break;
                case 3:
                    xorKey = 0x2c;
                    break;
                default:
                    xorKey = 0x7d;
                    break;
            }
            encChars[i] ^= xorKey;
        }
        return new String(encChars).intern();
    }

}
