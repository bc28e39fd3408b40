/*
 * Reads and writes DirectoryStartMessage as one text line tagged with the code 'D'. Writing emits
 * the code character, a command word, " 0 ", the name and a newline, and encodes it with the
 * charset named by strings[0]. Reading splits a line on spaces and builds a message from the third
 * token. getMessageClass resolves a class by name on its first call and caches it for later calls.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;

import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DeleteCodec extends MessageCodec3 {
    private static final byte TYPE_CODE = 'D';

    public DeleteCodec() {
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public byte getCode() {
        return TYPE_CODE;
    }

    public Class getMessageClass() {
        // The class named by strings[1] is resolved only while cachedClass is null, and the stored
        // Class is reused after that.
        return cachedClass == null ?
                (cachedClass = classForName(strings[1])) :
                cachedClass;
    }

    public Message read(InputStream stream) throws IOException {
        // split is given a space separator. A line with fewer than three tokens makes parts[2]
        // throw ArrayIndexOutOfBoundsException.
        String[] parts = StringTools.split(readLine(stream), " ", false);
        // the third space-separated token is the name
        String name = parts[2];
        return new DirectoryStartMessage(name);
    }

    public void write(Message message, OutputStream stream)
            throws IOException {

        // The inherited type check runs before the cast on the name, so a wrong message type fails
        // there first.
        checkType(message);
        StringBuffer sb = new StringBuffer();
        // The byte 'D' is cast back to char so it is appended as a character, not as the number
        // 68.
        sb.append((char) TYPE_CODE);
        sb.append(commandWord);
        sb.append(" ");
        // A literal 0 is always written between the two spaces, in front of the name.
        sb.append(0);
        sb.append(" ");
        String filename = ((DirectoryStartMessage) message).getName();
        sb.append(filename);
        sb.append('\n');

        // getBytes(String) throws UnsupportedEncodingException, an IOException, if strings[0] does
        // not name a supported charset.
        stream.write(sb.toString().getBytes(strings[0]));
    }

    /**
     * Turns ClassNotFoundException into a NoClassDefFoundError with the original as cause, so
     * getMessageClass needs no throws clause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    //~ Static Fields/Initializers -------------------------------------------------------------------------------------

    private static final String commandWord = charsToString(stringToChars(""));

    /**
     * It is null until getMessageClass first runs.
     */
    static Class cachedClass;
    private static final String[] strings = {
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
    };

    /**
     * Only one-character inputs are pre-XORed, with 0x18.
     */
    private static char[] stringToChars(String string) {
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 0x18;
        }
        return temp;
    }

    private static String charsToString(char[] temp) {
        for (int i = 0, n = temp.length; i < n; i++) {
            // The key is chosen by index modulo 5. Indices 0 and 5 both use 0x1D.
            temp[i] ^= (i % 5 == 0) ?
                    0x0000001D :
                    (i % 5 == 1) ?
                            0x0000004C :
                            (i % 5 == 2) ?
                                    0x0000004F :
                                    (i % 5 == 3) ?
                                            0x00000028 :
                                            0x00000018;
        }
        return new String(temp).intern();
    }
}
