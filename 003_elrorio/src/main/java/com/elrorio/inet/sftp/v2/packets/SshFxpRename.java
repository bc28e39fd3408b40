/*
 * Models the SFTP rename request, which carries an old path and a new path. readFrom parses the
 * packet body into a new instance, writeTo serializes one, and accept routes it to a
 * PacketDispatcher2. Reading and writing both handle the two strings in old-then-new order, so a
 * packet written here reads back with the same paths. toString builds a readable form from three
 * labels and the paths.
 */
package com.elrorio.inet.sftp.v2.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static com.elrorio.util.ArgChecks.notNull;

public class SshFxpRename extends SftpPacket implements Dispatchable {
    /**
     * Packet type code handed to the SftpPacket constructor.
     */
    public static final int TYPE = 18;

    public static SftpPacket readFrom(InputStream input, String encoding) throws IOException {
        // The request id comes before the paths on the wire; it is set after construction because
        // the constructor takes no id.
        long id = SshUint32.readLongFrom(input);
        String oldPath = SshString.readValue(input, encoding);
        String newPath = SshString.readValue(input, encoding);
        SftpPacket packet = new SshFxpRename(oldPath, newPath);
        packet.setId(id);
        return packet;
    }

    public SshFxpRename(String oldPath, String newPath) {
        super(TYPE);
        notNull(oldPath);
        notNull(newPath);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    @Override
    public void writeTo(OutputStream output, String encoding) throws IOException {
        // The superclass writes its own part first, and the paths follow in the same order
        // readFrom reads them.
        super.writeTo(output, encoding);
        SshString.writeValue(oldPath, encoding, output);
        SshString.writeValue(newPath, encoding, output);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        notNull(dispatcher);
        // The dispatcher must be a PacketDispatcher2, or this cast throws ClassCastException.
        return ((PacketDispatcher2)dispatcher).onSshFxpRename(this);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Labels are appended in the order 0, 2, 1, so index 2 comes before the old path and index
        // 1 before the new path.
        sb.append(LABELS[0]);
        sb.append(LABELS[2]).append(oldPath);
        sb.append(LABELS[1]).append(newPath);
        return sb.toString();
    }

    private final String oldPath;
    private final String newPath;

    private static final String[] LABELS = {decode(""), decode(""), decode("")};

    // Reverses the XOR encoding of the stored label text.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
