/*
 * Codec that writes a TimeoutEvent as two tokens, a keyword and then the timeout as a decimal
 * long, and reads the same pair back. Both directions use strings[1] as the token argument to
 * MessageIO. read returns null instead of throwing when the first token is not the keyword. The
 * handler class is resolved by name once and kept in TimeoutEvent.cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NumberCodec implements Codec2 {

    // Reverses the XOR obfuscation of a string literal
    private static String decode(char ac[]) {
        for (int i = 0, j = ac.length; i < j; i++)
            ac[i] = (char) (ac[i] ^ ("VWo3$".charAt(i % 5)));

        return (new String(ac)).intern();
    }

    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] = (char) (ac[0] ^ 0x24);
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
        // Lazily resolves the class and stores it in TimeoutEvent's static field, so later calls
        // skip the lookup.
        return (TimeoutEvent.cachedClass != null) ? TimeoutEvent.cachedClass : (TimeoutEvent.cachedClass = TimeoutEvent
                .loadClass(strings[0]));
    }

    public String getLabel() {
        return strings[2];
    }

    public boolean isTextual() {
        return false;
    }

    public void write(Command command, OutputStream stream) throws IOException {
        TimeoutEvent event = (TimeoutEvent) command;
        // The two writeToken calls differ only in the last flag, which is true for the final
        // token.
        MessageIO.writeToken(getKeyword(), strings[1], false, false, stream);
        // A timeout of 30000 is written as the token 30000.
        MessageIO.writeToken(Long.toString(event.getTimeout()), strings[1], false, true, stream);
    }

    public Command read(Session session, InputStream stream) throws IOException {
        String keyword = MessageIO.readToken(stream, false, strings[1]);
        // The keyword match ignores case.
        if (keyword.equalsIgnoreCase(getKeyword())) {
            // Long.parseLong throws NumberFormatException, not IOException, if the token is not a
            // valid long or is null.
            long timeout = Long.parseLong(MessageIO.readToken(stream, true, strings[1]));
            return new TimeoutEvent(session, timeout);
        }
        // On a mismatch the first token has already been read from the stream.
        return null;
    }
}
