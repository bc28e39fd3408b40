/*
 * Writes and reads TextReplyEvent commands as a name token followed by the reply text, both
 * through MessageIO, with strings[1] passed to every token call. It has the same write and read
 * shape as MessageCodec2, but isEnabled returns false here. getType loads the event class once by
 * name and keeps it in TextReplyEvent.classCache.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringCodec implements Codec2 {

    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    public String getName() {
        return strings[3];
    }

    public Class getType() {
        // The first call loads the class named by strings[2] into TextReplyEvent.classCache, and
        // later calls return that cached value.
        return TextReplyEvent.classCache == null ? (TextReplyEvent.classCache = TextReplyEvent.loadClass(strings[2])) : TextReplyEvent.classCache;
    }

    public String getCode() {
        return strings[0];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream stream) throws IOException {
        // A command that is not a TextReplyEvent raises ClassCastException here.
        TextReplyEvent replyEvent = (TextReplyEvent) command;
        MessageIO.writeToken(getName(), strings[1], false, false, stream);
        // Only the text token is written with the last flag set, and read passes true only when it
        // reads that second token.
        MessageIO.writeToken(replyEvent.getText(), strings[1], false, true, stream);
    }

    public Command read(Session session, InputStream io) throws IOException {
        String typeLabel = MessageIO.readToken(io, false, strings[1]);
        // If the first token does not match getName() ignoring case, null is returned and the text
        // token is not read by this method.
        if (!typeLabel.equalsIgnoreCase(getName()))
            return null;
        return new TextReplyEvent(session, MessageIO.readToken(io, true, strings[1]));
    }

    /**
     * Doctor the input text a little bit to hide the real strings
     */
    private static char[] decodeChars(String raw) {
        char[] charArray = raw.toCharArray();
        // For a single character the net effect with the index-0 key 0x19 is an XOR with 0x1d ^
        // 0x19 = 0x04.
        if (charArray.length == 1)
            charArray[0] ^= 0x1d;
        return charArray;
    }

    /**
     * Transform the doctored input text into an interned string.
     */
    private static String decodeString(char[] encChars) {
        for (int i = 0, len = encChars.length; i < len; i++) {
            int xorKey;
            // The key is chosen by index modulo 5; for example, index 9 gives 9 % 5 = 4 and the
            // default key 0x1d.
            switch (i % 5) {
                case 0:
                    xorKey = 0x19;
                    break;
                case 1:
                    xorKey = 0x3b;
                    break;
                case 2:
                    xorKey = 0x3a;
                    break;
                case 3:
                    xorKey = 0x61;
                    break;
                default:
                    xorKey = 0x1d;
                    break;
            }
            encChars[i] ^= xorKey;
        }
        return new String(encChars).intern();
    }

}
