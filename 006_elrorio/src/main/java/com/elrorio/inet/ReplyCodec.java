/*
 * Codec2 implementation that writes a HostnameRequest as two tokens, a name and then the hostname,
 * and reads them back. read returns null when the first token does not match the name. isEnabled
 * returns false. The command class is looked up by name on the first getType call and cached in
 * HostnameRequest.cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The <code>ReplyCodec</code> class writes and reads a
 * <code>HostnameRequest</code> command to and from a stream.
 */

public final class ReplyCodec implements Codec2 {

    // XOR keys for the encoded strings below
    private static final char[] keys = {
        123, 82, 87, 89, 42
    };

    private static final String[] strings = {
        decryptString(toXorChars("")),
        decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))
    };

    public String getName() {
        return strings[3];
    }

    public Class getType() {
        // The class is loaded once and stored in the shared static field, so later calls skip
        // Class.forName.
        return HostnameRequest.cachedClass == null ? (HostnameRequest.cachedClass = HostnameRequest.loadClass(strings[2])) : HostnameRequest.cachedClass;
    }

    public String getCode() {
        return strings[0];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream outputStream)
        throws IOException
    {
        HostnameRequest hostnameRequest = (HostnameRequest) command;
        // Both tokens use table entry 1 as the delimiter. The name is written with the final flag
        // false and the hostname with true, matching the false-then-true readToken calls in read.
        MessageIO.writeToken(getName(), strings[1], false, false, outputStream);
        MessageIO.writeToken(hostnameRequest.getHostname(), strings[1], false, true, outputStream);
    }

    public Command read(Session session, InputStream inputStream)
        throws IOException
    {
        String line = MessageIO.readToken(inputStream, false, strings[1]);
        // The name is compared ignoring case. On a mismatch only the first token has been
        // consumed.
        if (!line.equalsIgnoreCase(getName())) {
            return null;
        }
        line = MessageIO.readToken(inputStream, true, strings[1]);
        // The hostname is passed exactly as readToken returned it, with no substitution for null.
        HostnameRequest hostnameRequest = new HostnameRequest(session, line);
        return hostnameRequest;
    }

    private static String decryptString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= keys[i % 5];
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2a;
        }
        return chars;
    }

}
