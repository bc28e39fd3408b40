/*
 * Codec2 for StringCommand2 that writes the codec name as one MessageIO token and the command text
 * as a second. read checks the first token against getName ignoring case and returns null on a
 * mismatch, after that token has been consumed. isEnabled always reports false. The command class
 * is resolved by name on first use and cached in the shared StringCommand2.cachedClass field.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ResponseCodec implements Codec2 {

    private static final String[] encodedStrings = new String[] {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };


    public String getName() {
        return encodedStrings[1];
    }

    public Class getType() {
        // Loads the class through StringCommand2.loadClass only while the cache is null;
        // afterwards it returns the cached value.
        return StringCommand2.cachedClass == null ? (StringCommand2.cachedClass = StringCommand2.loadClass(encodedStrings[3])) : StringCommand2.cachedClass;
    }

    public String getCode() {
        return encodedStrings[2];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream outputStream) throws IOException {
        StringCommand2 stringCommand = (StringCommand2)command;
        // The name token must precede the text token, because read expects them in that order.
        MessageIO.writeToken(getName(), encodedStrings[0], false, false, outputStream);
        MessageIO.writeToken(stringCommand.getText(), encodedStrings[0], false, true, outputStream);
    }

    public Command read(Session session, InputStream inputStream) throws IOException {
        String command = MessageIO.readToken(inputStream, false, encodedStrings[0]);
        if (!command.equalsIgnoreCase(getName())) return null;

        String argument = MessageIO.readToken(inputStream, true, encodedStrings[0]);
        // The argument is passed on exactly as read, with no substitution of an empty string for
        // null.
        return new StringCommand2(session, argument);
    }


    /**
     * Only a single-character input is altered, by XOR with 0xE.
     */
    private static char[] stringToChars(String x) {
        char[] chars = x.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0xE);
        }

        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index mod 5 through 107, 22, 29, 61, 14, then
     * interns the result.
     */
    private static String decodeString(char[] x) {
        for (int i=0,l=x.length; i<l; i++) {
            x[i] = (char)(x[i] ^ ((char)(i%5 == 0 ? 107 : i%5 == 1 ? 22 : i%5 == 2 ? 29 : i%5 == 3 ? 61 : 14)));
        }

        return (new String(x)).intern();
    }

}
