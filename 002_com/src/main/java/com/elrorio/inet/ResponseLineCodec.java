/*
 * Reads and writes a DirectoryRequest as one space-separated text line under type code 68.
 * writePacket writes the char D, the decoded header, a space, the number 0, a space, the name and
 * a newline. It encodes the line with the charset named by STRINGS[1]. readPacket splits a line on
 * spaces and takes the third element as the directory name. The static initializer decodes the
 * header and both strings before any method can run.
 */
package com.elrorio.inet;

import com.elrorio.util.a.entry.FileRequest;

import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ResponseLineCodec extends PacketCodec2 {

    private static final byte TYPE_CODE = 68;
    private static final String header;
    static Class codecClass;
    private static final String[] STRINGS;

    static {
        // The header is decoded first and then the two entries of strings. STRINGS is published
        // only once all of them are filled.
        String[] strings = new String[2];
        header = decodeString(stringToChars(""));
        strings[0] = decodeString(stringToChars(""));
        strings[1] = decodeString(stringToChars(""));
        STRINGS = strings;
    }

    public byte getTypeCode() {
        return TYPE_CODE;
    }

    public Class getPacketClass() {
        // Loads the packet class from STRINGS[0] on the first call and caches it in codecClass.
        return codecClass == null ? (codecClass = loadClass(STRINGS[0])) : codecClass;
    }

    public FileRequest readPacket(InputStream in) throws IOException {
        // A line with fewer than three elements makes elements[2] throw
        // ArrayIndexOutOfBoundsException. Index 2 lines up with the name field that writePacket
        // writes after the 0 field.
        String[] elements = StringTools.split(readLine(in), " ", false);
        return new DirectoryRequest(elements[2]);
    }

    public void writePacket(FileRequest packet, OutputStream out) throws IOException {
        // Runs before the cast below, so the packet class is checked first.
        checkPacketClass(packet);
        StringBuffer buffer = new StringBuffer();
        buffer.append('D');
        buffer.append(header);
        buffer.append(" ");
        buffer.append(0);
        buffer.append(" ");
        buffer.append(((DirectoryRequest) packet).getName());
        buffer.append('\n');
        // If the JVM does not know the charset name, getBytes throws UnsupportedEncodingException,
        // which is an IOException.
        out.write(buffer.toString().getBytes(STRINGS[1]));
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the original as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-char input is changed here: its char is XORed with the index-4 key of
     * decodeString.
     */
    private static char[] stringToChars(String chars) {
        char[] result = chars.toCharArray();
        if (result.length == 1) {
            result[0] ^= 40;
        }
        return result;
    }

    // Reverses the XOR masking applied to the embedded string constants.
    private static String decodeString(char[] chars) {
        // Each char is XORed in place with a key chosen by index modulo 5, and the result is
        // interned.
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            char decoded = buffer[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 40;
                    break;
            }
            buffer[i] = (char) (decoded ^ key);
        }
        return new String(buffer).intern();
    }
}
