/*
 * Models the SFTP fsetstat request (type 10), which applies a set of file attributes to an open
 * handle. readFrom reads the request id, then the handle as an SSH string, then an
 * SftpFileAttributes block, in that order. writeTo emits the superclass header, the handle and the
 * attributes in the same order, so the two stay symmetric. accept routes the packet to
 * PacketDispatcher.onSshFxpFsetstat, and toString combines the decoded labels, the handle bytes
 * and the attributes' own text.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFsetstat extends SftpPacket implements Dispatchable {
    public static final int TYPE = 10;

    /**
     * Both the handle and attrs hold the caller's objects as given; neither is copied.
     */
    private final byte[] handle;
    private final SftpFileAttributes attrs;
    private static String[] strings;

    // Strings are stored obfuscated and decoded when the class is loaded.
    static {
        String[] decoded = new String[3];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        strings = decoded;
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Builds through the public constructor and then sets the id, since no constructor here takes
     * an id. The id is read into a long so the full uint32 range fits.
     */
    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readByteArrayFrom(in);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in);
        SftpPacket pkt = new SshFxpFsetstat(handle, attrs);
        pkt.setId(id);
        return pkt;
    }

    public SshFxpFsetstat(byte[] handle, SftpFileAttributes attrs) {
        super(TYPE);

        // Rejects a null handle or null attrs up front, because writeTo and toString dereference
        // both without further checks.
        ArgChecks.checkNotNull(handle);
        ArgChecks.checkNotNull(attrs);
        this.handle = handle;
        this.attrs = attrs;

    }

    public byte[] getHandle() {
        return handle;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    /**
     * The attributes must follow the handle, because readFrom expects exactly this order.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeByteArrayTo(handle, out);
        attrs.writeTo(out);
    }

    public SftpPacket accept(PacketDispatcher packetDispatcher) throws IOException {
        ArgChecks.checkNotNull(packetDispatcher);
        return packetDispatcher.onSshFxpFsetstat(this);
    }

    public String toString() {
        int flag = SftpFileAttributes.controlFlag;
        // The output is strings[2], then strings[1], then the space-separated signed decimal
        // handle bytes, then strings[0] followed by the text of attrs.
        StringBuffer str = new StringBuffer();
        str.append(strings[2]);
        str.append(strings[1]);
        for (int i = 0; i < handle.length; i++) {
            str.append(handle[i]);
            if (flag != 0)
                return str.toString();
            if (i < handle.length - 1) {
                str.append(' ');
            }
        }
        str.append(strings[0]).append(attrs);
        return str.toString();
    }


}
