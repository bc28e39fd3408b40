/*
 * Reads and writes StringResponse commands as two tokens separated by the delimiter in entry 1:
 * the command name, then the value. read checks that the first token equals the name, ignoring
 * case, and builds a StringResponse from the next token, returning null on a mismatch. getType
 * loads the class by name once and caches it in StringResponse's static field. isEnabled always
 * returns false.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PrefixedStringSerializer
        implements Codec2 {
    /**
     * Entry 0 is the code, entry 1 the delimiter given to MessageIO, entry 2 the name, and entry 3
     * the class name that getType loads.
     */
    private static final String[] encodedStrings = {decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    public String getName() {
        return encodedStrings[2];
    }

    public Class getType() {
        // The cache lives in StringResponse, so it is shared with any other code that reads that
        // field.
        return StringResponse.loadedClass == null ?
                (StringResponse.loadedClass = StringResponse.loadClass(encodedStrings[3])) :
                StringResponse.loadedClass;
    }

    public String getCode() {
        return encodedStrings[0];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        // The cast means only StringResponse commands may be passed here; any other type throws
        // ClassCastException.
        StringResponse response = (StringResponse) command;
        MessageIO.writeToken(getName(), encodedStrings[1], false, false, out);
        MessageIO.writeToken(response.getValue(), encodedStrings[1], false, true, out);
    }

    public Command read(Session binding, InputStream in) throws IOException {
        // The name match ignores case; null tells the caller the input is not this command.
        if (!MessageIO.readToken(in, false, encodedStrings[1]).equalsIgnoreCase(getName())) {
            return null;
        }

        // The value is read with the flag set to true, unlike the name token.
        String value = MessageIO.readToken(in, true, encodedStrings[1]);
        return new StringResponse(binding, value);
    }

    // Prepares an obfuscated literal for decoding.
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        // A one-character input is XORed with 0x2c first.
        if (chars.length == 1) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    // Decodes an obfuscated literal with a rotating XOR key.
    private static String decodeString(char[] chars) {
        // The key is chosen by index mod 5, for example key 2 at index 3; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
