/*
 * Text codec that writes a NamedOffset as one line and reads it back. The line is 'C' plus PREFIX,
 * a space, the offset, a space and the name, ended by a newline and encoded in the charset named
 * by STRINGS[0]. readPacket splits a line on spaces and rebuilds the NamedOffset. writePacket may
 * also flip the shared PacketCodec2.flowFlag.
 */
package com.elrorio.inet;

import com.elrorio.util.a.entry.FileRequest;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SizeCommandCodec extends PacketCodec2 {

    /**
     * 67 is the ASCII code of 'C', the first character writePacket emits.
     */
    private static final byte COMMAND_CODE = 67;
    private static final String PREFIX = decodeString(stringToChars(""));
    private static final String[] STRINGS = {decodeString(stringToChars("")), decodeString(stringToChars(""))};

    public byte getTypeCode() {
        return COMMAND_CODE;
    }

    public Class getPacketClass() {
        return cachedClass == null ? (cachedClass = getClass(STRINGS[1])) : cachedClass;
    }

    public FileRequest readPacket(InputStream in) throws IOException {
        // Token 1 is the offset and token 2 the name, and token 0 is not checked. For tokens x,
        // 1024 and a.bin it returns a.bin at offset 1024. Fewer than three tokens throws
        // ArrayIndexOutOfBoundsException, and a non-numeric offset throws NumberFormatException.
        String line = readLine(in);

        String[] lineSplit = StringTools.split(line, " ", false);
        return new NamedOffset(lineSplit[2],
                               Long.parseLong(lineSplit[1])
        );
    }

    public void writePacket(FileRequest request, OutputStream out) throws IOException {
        // Captures the shared flag before writing; after the write it is set to the negation of
        // this value, but only when Event.flowSwitch is on.
        boolean flowFlag = PacketCodec2.flowFlag;
        // The type check runs before any cast or byte is written.
        checkPacketClass(request);

        StringBuffer buffer = new StringBuffer();
        buffer.append('C');
        buffer.append(PREFIX);
        buffer.append(" ");
        buffer.append(((NamedOffset) request).getOffset());
        buffer.append(" ");
        buffer.append(((NamedOffset) request).getName());
        buffer.append('\n');
        // One request per line, ended by a newline, in the charset named by STRINGS[0].
        out.write(buffer.toString().getBytes(STRINGS[0]));
        if (Event.flowSwitch) {
            PacketCodec2.flowFlag = !flowFlag;
        }
    }

    // String constant decoding

    private static char[] stringToChars(String enc) {
        // Only a one-char input is changed, by XOR with 0x77.
        char[] chars = enc.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each char with the key for its index mod 5, then interns the result.
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            char k;
            switch (i % 5) {
            case 0: k = 0x11; break;
            case 1: k = 0x09; break;
            case 2: k = 0x45; break;
            case 3: k = 0x38; break;
            default: k = 0x77; break;
            }
            chars[i] = (char) (c ^ k);
        }
        return new String(chars).intern();
    }

    static Class cachedClass;

    static Class getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)
                    new NoClassDefFoundError().initCause(e);
        }
    }
}
