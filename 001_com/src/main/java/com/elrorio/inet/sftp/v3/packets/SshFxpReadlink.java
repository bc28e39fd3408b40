/*
 * Models the SFTP readlink request (packet type 19), which carries a request id and one path.
 * readFrom parses the id and then the path, builds the packet and sets its id. writeTo emits the
 * base header and then the same path, so a packet read back from writeTo's output matches. accept
 * routes the packet to a version-3 dispatcher.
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

public class SshFxpReadlink extends SftpPacket implements Dispatchable {

    public static final int TYPE = 19;
    private final String path;

    private static String prefix = unmask("");

    /**
     * Parsing starts at the 32-bit request id and reads no type field; the path string follows it.
     */
    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id        = SshUint32.readLongFrom(in);
        String path = SshString.readStringFrom(in);
        SftpPacket p = new SshFxpReadlink(path);
        p.setId(id);
        return p;
    }

    public SshFxpReadlink(String path) {
        super(TYPE);
        // Rejecting null here means writeTo and toString never have to handle a missing path.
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

    public SftpPacket accept(PacketDispatcher d) throws IOException {
        ArgChecks.checkNotNull(d);
        // The cast requires a PacketDispatcher3; any other dispatcher type fails with
        // ClassCastException before the handler is reached.
        return ((PacketDispatcher3) d).onSshFxpReadlink(this);
    }

    public String toString() {
		return prefix + path;
	}

    // Strings are stored XOR-masked with a repeating five-character key.
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        // Each character is XORed with a key picked by its index mod 5, so index 7 uses case 2;
        // the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
