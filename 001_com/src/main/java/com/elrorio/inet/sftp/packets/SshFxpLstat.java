/*
 * Models the SFTP lstat request (type 7), which asks for a path's attributes without following a
 * final symbolic link. readFrom reads the request id and then the path as an SSH string. writeTo
 * emits the superclass header followed by the path, and accept routes the packet to
 * PacketDispatcher.onSshFxpLstat. toString prints a decoded label followed by the path.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpLstat extends SftpPacket implements Dispatchable {
    public static final int TYPE = 7;

    /**
     * Unlike the handle-based packets, the target here is a text path rather than an opaque byte
     * array.
     */
    private final String path;
    private static String text;

    // The string is stored obfuscated and decoded when the class is loaded.
    static {
        text = decode("");
    }

    /**
     * Chooses one of five keys by index mod 5 and XORs it in; for example, index 4 falls to the
     * default key 72.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Builds through the public constructor and then sets the id, which is read into a long to fit
     * the full uint32 range.
     */
    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket pkt = new SshFxpLstat(SshString.readStringFrom(in));
        pkt.setId(id);
        return pkt;
    }

    public SshFxpLstat(String path) {
        super(TYPE);

        // The cast makes the call resolve to an Object-typed overload of checkNotNull; a null path
        // is refused before it is stored.
        ArgChecks.checkNotNull((Object) path);
        this.path = path;

    }

    public String getPath() {
        return path;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeStringTo(path, out);
    }

    public SftpPacket accept(PacketDispatcher packetDispatcher) throws IOException {
        ArgChecks.checkNotNull(packetDispatcher);
        return packetDispatcher.onSshFxpLstat(this);
    }

    public String toString() {
        StringBuffer str = new StringBuffer();
        str.append(text).append(path);
        return str.toString();
    }
}
