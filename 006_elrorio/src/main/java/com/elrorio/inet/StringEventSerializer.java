/*
 * Reads and writes TextArgMessage commands as two tokens separated by the delimiter in entry 2:
 * the command name, then the text argument. read compares the first token with the name, ignoring
 * case, and returns null on a mismatch; otherwise it builds a TextArgMessage from the next token.
 * getType loads the class by name once and caches it in TextArgMessage's static field. isEnabled
 * always returns false.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringEventSerializer
        implements Codec2 {
    /**
     * Entry 0 is the code, entry 1 the name, entry 2 the delimiter given to MessageIO, and entry 3
     * the class name that getType loads.
     */
    private static final String[] encodedStrings = {decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    public String getName() {
        return encodedStrings[1];
    }

    public Class getType() {
        // The cache lives in TextArgMessage and is filled on the first call that finds it null.
        return TextArgMessage.cachedClass == null ?
                (TextArgMessage.cachedClass = TextArgMessage.classForName(encodedStrings[3])) :
                TextArgMessage.cachedClass;
    }

    public String getCode() {
        return encodedStrings[0];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        // Only TextArgMessage commands may be passed here; any other type throws
        // ClassCastException.
        TextArgMessage event = (TextArgMessage) command;
        MessageIO.writeToken(getName(), encodedStrings[2], false, false, out);
        MessageIO.writeToken(event.getText(), encodedStrings[2], false, true, out);
    }

    public Command read(Session binding, InputStream in) throws IOException {
        // The name match ignores case; null tells the caller that the input does not belong to
        // this codec.
        if (!MessageIO.readToken(in, false, encodedStrings[2]).equalsIgnoreCase(getName())) {
            return null;
        }

        // The argument token is read with the flag set to true, unlike the name token.
        String argument = MessageIO.readToken(in, true, encodedStrings[2]);
        return new TextArgMessage(binding, argument);
    }

    // Prepares an obfuscated literal for decoding.
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        // A one-character input is XORed with 0x37 first.
        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    // Decodes an obfuscated literal with a rotating XOR key.
    private static String decodeString(char[] chars) {
        // The key is chosen by index mod 5, for example key 84 at index 3; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
