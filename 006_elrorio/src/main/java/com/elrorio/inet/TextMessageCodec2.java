/*
 * Handles a command that carries one text argument. write emits the name token and then the text
 * token. read checks the first token against the name ignoring case, returns null on a mismatch,
 * and otherwise reads the text and builds a StoreCommand. The command class is cached in a static
 * field on StoreCommand.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextMessageCodec2 implements Codec2 {

    private static final String[] strings;

    static {
        String[] sa = new String[4];
        sa[0] = decodeStrings(toMaskedChars(""));
        sa[1] = decodeStrings(toMaskedChars(""));
        sa[2] = decodeStrings(toMaskedChars(""));
        sa[3] = decodeStrings(toMaskedChars(""));
        strings = sa;
    }

    public String getName() {
        return strings[0];
    }

    public Class getType() {
        // The lazy cache is held by StoreCommand, not by this codec.
        if (null == StoreCommand.messageClass) {
            StoreCommand.messageClass = StoreCommand.loadClass(strings[1]);
        }
        return StoreCommand.messageClass;
    }

    public String getCode() {
        return strings[2];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        // The cast is unchecked, so other command types raise ClassCastException.
        StoreCommand msg = (StoreCommand) command;
        MessageIO.writeToken(this.getName(), strings[3], false, false, out);
        // The text token is written with the last flag set, while the name uses false.
        MessageIO.writeToken(msg.getText(), strings[3], false, true, out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        String buf = MessageIO.readToken(in, false, strings[3]);
        if (!buf.equalsIgnoreCase(this.getName())) {
            return null;
        }
        // Reads the argument with the flag set to true, matching the way write emits it.
        String param1 = MessageIO.readToken(in, true, strings[3]);
        return new StoreCommand(session, param1);
    }

    /**
     * Only a one-char input is XORed, with '*'; longer or empty input is left as it is.
     */
    private static char[] toMaskedChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            int n = 0;
            cArray[n] = (char) (cArray[n] ^ '*');
        }
        return cArray;
    }

    // XOR-decodes an obfuscated string literal with a five-key cycle
    private static String decodeStrings(char[] cArray) {
        int n = cArray.length;
        int n2 = 0;
        while (n > n2) {
            char[] cArray2 = cArray;
            int n3 = n2;
            cArray2[n3] = (char) (cArray2[n3] ^ (char) (n2 % 5 == 0 ? 124 : (n2 % 5 == 1 ? 65 : (n2 % 5 == 2 ? 120 : (n2 % 5 == 3 ? 27 : 42)))));
            ++n2;
            n = cArray.length;
        }
        return new String(cArray).intern();
    }
}
