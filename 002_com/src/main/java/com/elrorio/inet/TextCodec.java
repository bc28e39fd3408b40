/*
 * Codec for StringValueEvent that writes a keyword token followed by the value token and reads the
 * same pair back. Both directions pass strings[0] to MessageIO as the token argument. isTextual
 * reports true. read returns null when the first token is not the keyword and turns a null value
 * token into an empty string. The handler class is resolved by name once and cached in
 * StringValueEvent.cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextCodec implements Codec2 {

    // Reverses the XOR obfuscation of a string literal
    private static String decode(char ac[]) {
        for (int i = 0, j = ac.length; i < j; i++)
            ac[i] = (char) (ac[i] ^ ("up?{?".charAt(i % 5)));

        return (new String(ac)).intern();
    }

    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] = (char) (ac[0] ^ 0x3f);
        return ac;
    }
    static private final String strings[];

    static {
        strings = (new String[] {
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))
        });
    }

    public String getKeyword() {
        return strings[3];
    }

    public Class getHandlerClass() {
        // Lazily resolves the class and stores it in StringValueEvent's static field for later
        // calls.
        return (StringValueEvent.cachedClass != null) ? StringValueEvent.cachedClass : (StringValueEvent.cachedClass = StringValueEvent
                .loadClass(strings[2]));
    }

    public String getLabel() {
        return strings[1];
    }

    public boolean isTextual() {
        return true;
    }

    public void write(Command command, OutputStream stream) throws IOException {
        StringValueEvent event = (StringValueEvent) command;
        // The value token is written with the last flag true, as the final token of the command.
        MessageIO.writeToken(getKeyword(), strings[0], false, false, stream);
        MessageIO.writeToken(event.getValue(), strings[0], false, true, stream);
    }

    public Command read(Session session, InputStream stream) throws IOException {
        String keyword = MessageIO.readToken(stream, false, strings[0]);
        // The keyword match ignores case.
        if (keyword.equalsIgnoreCase(getKeyword())) {
            String value = MessageIO.readToken(stream, true, strings[0]);
            // A missing value token becomes an empty string, so the event never gets null.
            return new StringValueEvent(session, value != null ? value : "");
        }
        // The keyword token has already been consumed when null is returned.
        return null;
    }
}
