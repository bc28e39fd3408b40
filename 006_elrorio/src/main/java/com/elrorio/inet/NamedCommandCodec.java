/*
 * Encodes and decodes TextCommand objects as two tokens, the codec name and then the command text.
 * Both tokens go through MessageIO, with strings[0] as the shared token argument. getType resolves
 * the handled class by name once and caches it in the static TextCommand.handlerClass field, which
 * other code can also read. isEnabled always returns false.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedCommandCodec
    implements Codec2
{
    /**
     * Decoded at class load: entry 2 is the name, 3 the code, 1 the class name for getType, and 0
     * the token argument.
     */
    private static final String[] strings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        // The class is loaded only while the shared field is null; later calls reuse the cached
        // Class.
        if (null == TextCommand.handlerClass) {
            TextCommand.handlerClass = TextCommand.loadClass(strings[1]);
        }
        return TextCommand.handlerClass;
    }

    public String getCode() {
        return strings[3];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream oStream) throws IOException {
        // Any command other than a TextCommand makes this cast throw ClassCastException.
        TextCommand cmd = (TextCommand)command;
        // The name is written first and the text second, the order read expects. Only the last
        // flag differs between the two tokens.
        MessageIO.writeToken(getName(), strings[0], false, false, oStream);
        MessageIO.writeToken(cmd.getText(), strings[0], false, true, oStream);
    }

    public Command read(Session session, InputStream iStream) throws IOException {
        String name = MessageIO.readToken(iStream, false, strings[0]);
        // The names are compared ignoring case. On a mismatch, null is returned and the text token
        // stays unread in the stream.
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }
        String text = MessageIO.readToken(iStream, true, strings[0]);
        return (new TextCommand(session, text));
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Only single-char inputs get this extra XOR with 90.
        if (1 == chars.length) {
            ((char[]) chars)[0] = (char)(chars[0] ^ 90);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = ((char[]) chars).length; i < length; i++) {
            int xor;
            // The keys cycle 64, 76, 114, 104, 90 by index modulo 5, so index 7 uses 114.
            switch (i % 5) {
            case 0:
                xor = 64;
                break;
            case 1:
                xor = 76;
                break;
            case 2:
                xor = 114;
                break;
            case 3:
                xor = 104;
                break;
            default:
                xor = 90;
            }
            chars[i] = (char)(chars[i] ^ xor);
        }
        return (new String(chars)).intern();
    }
}
