/*
 * Codec2 that sends a TextCommand as two MessageIO tokens, the codec name followed by the
 * command's argument. Both tokens use the first static string as the delimiter argument.
 * readCommand reads the first token and compares it to getName ignoring case. On a mismatch it
 * returns null, so the caller can try another codec. The request class is resolved by name on
 * first use and cached in TextCommand.cachedClass, a field shared with any other code that touches
 * it.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ExtensionCodec implements Codec2 {

    private static final String[] encodedStrings = new String[] {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
    };


    public String getName() {
        return encodedStrings[2];
    }

    public Class getRequestClass() {
        // The first call loads the class through TextCommand.loadClass and stores it. Later calls
        // return the stored value without loading.
        return TextCommand.cachedClass == null ? (TextCommand.cachedClass = TextCommand.loadClass(encodedStrings[3])) : TextCommand.cachedClass;
    }

    public String getKey() {
        return encodedStrings[1];
    }

    public boolean isSupported() {
        return true;
    }

    public void writeCommand(Command command, OutputStream outputStream) throws IOException {
        TextCommand textCommand = (TextCommand)command;
        // The name token must come before the argument token, because readCommand checks the name
        // first. The two calls differ only in the last boolean.
        MessageIO.writeToken(getName(), encodedStrings[0], false, false, outputStream);
        MessageIO.writeToken(textCommand.getArgument(), encodedStrings[0], false, true, outputStream);
    }

    public Command readCommand(Session session, InputStream inputStream) throws IOException {
        String command = MessageIO.readToken(inputStream, false, encodedStrings[0]);
        // On a mismatch the first token has already been consumed from the stream when null is
        // returned.
        if (!command.equalsIgnoreCase(getName())) return null;

        String argument = MessageIO.readToken(inputStream, true, encodedStrings[0]);
        // A null argument becomes an empty string, so TextCommand never receives null from this
        // codec.
        return new TextCommand(session, argument != null ? argument : "");
    }


    /**
     * Only a single-character input is altered, by XOR with 0x45.
     */
    private static char[] stringToChars(String x) {
        char[] chars = x.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x45);
        }

        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index mod 5 through 38, 73, 112, 14, 69, then
     * interns the result.
     */
    private static String decodeString(char[] x) {
        for (int i=0,l=x.length; i<l; i++) {
            x[i] = (char)(x[i] ^ ((char)(i%5 == 0 ? 38 : i%5 == 1 ? 73 : i%5 == 2 ? 112 : i%5 == 3 ? 14 : 69)));
        }

        return (new String(x)).intern();
    }

}
