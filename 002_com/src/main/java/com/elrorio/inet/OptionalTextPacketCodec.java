package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Translates a request consisting of a single line of text to and from
 * <code>NamedPathRequest</code> event.
 */
public final class OptionalTextPacketCodec implements Codec2 {

    /**
     * Returns the name of the handled command type.
     *
     * @return the command type name
     */
    public String getTypeName() {
        return strings[1];
    }

    /**
     * Returns the type of the expected
     * message value.
     *
     * @return the expected class
     */
    public Class getValueClass() {
        return NamedPathRequest.cachedClass == null ? NamedPathRequest.cachedClass = NamedPathRequest.loadClass(strings[3]) : NamedPathRequest.cachedClass;
    }

    /**
     * Returns the text used within the response header.
     *
     * @return the text to use in the response header
     */
    public String getHeader() {
        return strings[2];
    }

    /**
     * Returns a value indicating whether the command is textual.
     *
     * @return false for this codec
     */
    public boolean isTextual() {
        return false;
    }

    /**
     * Writes the specified command to a stream.
     *
     * @param payload the command to write
     * @param writer the stream to write to
     */
    public void write(Command payload, OutputStream writer)
            throws IOException {
         final NamedPathRequest event = (NamedPathRequest)payload;
        MessageIO.writeToken(getTypeName(), strings[0], false, false, writer);
        MessageIO.writeToken(event.getPath(), strings[0], false, true, writer);
    }

    /**
     * Reads a command from a stream.  Returns null
     * if the stream holds another command type.
     *
     * @param session the current session
     * @param reader the stream to read
     * @return the command
     */
    public Command read(Session session, InputStream reader)
            throws IOException {
        final String command = MessageIO.readToken(reader, false, strings[0]);
        if(!command.equalsIgnoreCase(getTypeName())) {
            return null;
        }

        final String text = MessageIO.readToken(reader, true, strings[0]);
        return new NamedPathRequest(session,
                text != null ? text : "");

    }

    private static char[] toXorChars(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 83;
        }
        return chars;
    }

    private static String xorDecode(final char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= xorKeys[i % 5];
        }
        return new String(chars).intern();
    }



    //region strings
    /** Xor keys */
    private static final int[] xorKeys = { 4, 92, 41, 44, 83 };
    /** Strings */
    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    //endregion strings
}
