/*
 * A text codec for ValidatedStringEvent. It writes a name token and then the value token through
 * MessageIO. On read, it compares the first token with getName ignoring case and returns null on a
 * mismatch. isEnabled always reports false. The event class is resolved by name and cached in a
 * static field that lives on ValidatedStringEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A string message codec.
 *
 */
public final class StringCommandCodec3 implements Codec2 {
    //~ Methods --------------------------------------------------------------------------------------------------------

    public String getName() {
        return strings[0];
    }

    public Class getType() {
        // The cache is ValidatedStringEvent.clazz, so any other code that assigns that field
        // changes what getType returns.
        return ValidatedStringEvent.clazz == null ? (ValidatedStringEvent.clazz =
                ValidatedStringEvent.loadClass(strings[2])) :
                ValidatedStringEvent.clazz;
    }

    public String getCode() {
        return strings[3];
    }

    public boolean isEnabled() {
        // The result is constant and does not depend on any state.
        return false;
    }

    public void write(Command command, OutputStream stream) throws IOException {
        ValidatedStringEvent param = (ValidatedStringEvent) command;
        // Both tokens are written with strings[1] as the second argument. Only the last flag
        // differs, false for the name and true for the value, and the flags' meaning is defined in
        // MessageIO.
        MessageIO.writeToken(getName(), strings[1], false, false, stream);
        MessageIO.writeToken(param.getValue(), strings[1], false, true, stream);
    }

    public Command read(Session session, InputStream stream) throws IOException {
        // The name token is consumed even when it does not match, so a null return leaves the
        // stream past that token.
        if (!MessageIO.readToken(stream, false, strings[1]).equalsIgnoreCase(getName())) {
            return null;
        }
        // This is read with the flag true, matching how the value was written.
        String value = MessageIO.readToken(stream, true, strings[1]);
        return new ValidatedStringEvent(session, value);
    }

    //~ Static Fields/Initializers -------------------------------------------------------------------------------------

    private static final String[] strings = {
            charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
    };

    /**
     * Only one-character inputs are pre-XORed, with 0x68.
     */
    private static char[] stringToChars(String string) {
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 0x68;
        }
        return temp;
    }

    private static String charsToString(char[] temp) {
        for (int i = 0, n = temp.length; i < n; i++) {
            // The key depends on i % 5. Indices 1 and 6 both use 0x28.
            temp[i] ^= (i % 5 == 0) ?
                    0x00000033 :
                    (i % 5 == 1) ?
                            0x00000028 :
                            (i % 5 == 2) ?
                                    0x0000000D :
                                    (i % 5 == 3) ?
                                            0x00000030 :
                                            0x00000068;
        }
        return new String(temp).intern();
    }
}
