/*
 * Models the SFTP symlink request (packet type 20), which carries a request id, a link path and a
 * target path. readFrom reads the id, the link path and then the target path. writeTo emits the
 * base header and then the two paths in that same order. accept routes the packet to the version-3
 * dispatcher's onSshFxpSymlink handler, and toString joins both paths with label strings.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSymlink extends SftpPacket implements Dispatchable {

    public static final int TYPE = 20;
    /**
     * This is the path of the link itself. It is always written first on the wire.
     */
    private final String linkPath;
    /**
     * This is the path the link points at. It is always written second on the wire.
     */
    private final String targetPath;

    private static String[] labels = new String[] { unmask(""), unmask(""), unmask("") };

    /**
     * The two strings are taken positionally, so swapping the order here would silently exchange
     * link and target.
     */
    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id   = SshUint32.readLongFrom(in);
        String lp = SshString.readStringFrom(in);
        String tp = SshString.readStringFrom(in);
        SftpPacket p = new SshFxpSymlink(lp, tp);
        p.setId(id);
        return p;
    }

    /**
     * Both paths are checked for null before either field is assigned, so a rejected call leaves
     * no partly built packet.
     */
    public SshFxpSymlink(String linkPath, String targetPath) {
        super(TYPE);
        ArgChecks.checkNotNull((Object) linkPath);
        ArgChecks.checkNotNull((Object) targetPath);
        this.linkPath = linkPath;
        this.targetPath = targetPath;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // Link before target must stay in step with readFrom, which has no other way to tell the
        // two strings apart.
        SshString.writeStringTo(linkPath, out);
        SshString.writeStringTo(targetPath, out);
    }

    public SftpPacket accept(PacketDispatcher d) throws IOException {
        ArgChecks.checkNotNull(d);
        // The dispatcher must be a PacketDispatcher3; otherwise the cast throws
        // ClassCastException.
        return ((PacketDispatcher3) d).onSshFxpSymlink(this);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        // The labels are appended out of array order: index 1 leads, index 2 precedes the link
        // path and index 0 precedes the target path.
        buf.append(labels [1]);
        buf.append(labels [2]).append(linkPath);
        buf.append(labels [0]).append(targetPath);
        String result = buf.toString();
        if (ArgChecks.flag) {
            ++SshFxpStatus2.callCount;
        }
        return result;
    }

    // Strings are stored XOR-masked with a repeating five-character key.
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        // Each character is XORed with a key chosen by its index mod 5 and the string is rebuilt
        // and interned. For example, index 11 falls to case 1.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
