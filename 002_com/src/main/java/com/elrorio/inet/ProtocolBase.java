/*
 * Abstract base for writers that send a FileRequest to a FileTarget. Subclasses name the request
 * class they accept through getEventClass and can call checkKind to assert that a request has
 * exactly that class. The assertion message is built once at class load. The class also holds a
 * shared DefaultFileRequest instance and a public static enabled flag.
 */
package com.elrorio.inet;

import com.elrorio.util.a.entry.FileRequest;

import com.elrorio.inet.file.FileTarget;
import com.elrorio.util.Assert;

import java.io.IOException;

public abstract class ProtocolBase {

    private static final String strings =
    decode(toChars(""));


    /**
     * One instance shared by all subclasses through this static field.
     */
    protected static final FileRequest defaultKind = new DefaultFileRequest();



    public static boolean enabled;

    public abstract Class getEventClass();
    public abstract void write(FileRequest request, FileTarget fileTarget) throws IOException;

    protected void checkKind(FileRequest kind) {
        // Requires exact class equality, so a request whose class is a subclass of the expected
        // class fails.
        Assert.areEqual(kind.getClass(), getEventClass(), strings);
    }







    /**
     * One-character inputs are XORed with 48 before decode.
     */
    private static char[] toChars(String value) {
        char chars[] = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 48;
        return chars;
    }

    // Reverses the XOR masking of an encoded string literal.
    private static String decode(char value[]) {
        // The mask is chosen by position modulo 5: position 2 uses 92, and position 7 uses 92
        // again.
        for (int i = 0; i < value.length; i++) {
            byte mask;
            char base;
            char achar[] = value;
            int j = i;
            base = achar[j];
            switch (i % 5) {
                case 0: // '\0'
                    mask = 13;
                    break;

                case 1: // '\001'
                    mask = 75;
                    break;

                case 2: // '\002'
                    mask = 92;
                    break;

                case 3: // '\003'
                    mask = 107;
                    break;

                default:
                    mask = 48;
                    break;
            }
            achar[j] = (char) (base ^ mask);
        }
        return (new String(value)).intern();
    }


}
