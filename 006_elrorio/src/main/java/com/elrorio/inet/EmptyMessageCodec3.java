/*
 * Handles a command that has no arguments. write emits only the command name token. read takes one
 * token and returns a new ExecEvent when it equals the name ignoring case, or null otherwise. The
 * command class is loaded by name once and cached in a static field on ExecEvent, shared with
 * other users of that field. isEnabled always returns false.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageCodec3 implements Codec2 {

    private static final String[] strings;

    static {
        String[] sa = new String[5];
        sa[0] = decodeStrings(toMaskedChars(""));
        sa[1] = decodeStrings(toMaskedChars(""));
        sa[2] = decodeStrings(toMaskedChars(""));
        sa[3] = decodeStrings(toMaskedChars(""));
        sa[4] = decodeStrings(toMaskedChars(""));
        strings = sa;
    }

    public String getName() {
        return strings[3];
    }

    public Class getType() {
        // The lazy cache lives on ExecEvent rather than in this class.
        if (null == ExecEvent.loadedClass) {
            ExecEvent.loadedClass = ExecEvent.loadClass(strings[1]);
        }
        return ExecEvent.loadedClass;
    }

    public String getCode() {
        return strings[0];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        // Compares the command's exact runtime class with the loaded type and fails with table
        // entry 4 as the message, so a subclass instance does not pass.
        Assert.areEqual(command.getClass(), this.getType(), strings[4]);
        MessageIO.writeToken(this.getName(), strings[2], false, false, out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        String buf = MessageIO.readToken(in, false, strings[2]);
        // A token that does not match yields null rather than an exception.
        if (!buf.equalsIgnoreCase(this.getName())) {
            return null;
        }
        return new ExecEvent(session);
    }

    /**
     * Only single-char input is XORed, with '6'; other lengths are returned unchanged.
     */
    private static char[] toMaskedChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            int n = 0;
            cArray[n] = (char) (cArray[n] ^ '6');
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
            cArray2[n3] = (char) (cArray2[n3] ^ (char) (n2 % 5 == 0 ? 29 : (n2 % 5 == 1 ? 126 : (n2 % 5 == 2 ? 18 : (n2 % 5 == 3 ? 16 : 54)))));
            ++n2;
            n = cArray.length;
        }
        return new String(cArray).intern();
    }
}
