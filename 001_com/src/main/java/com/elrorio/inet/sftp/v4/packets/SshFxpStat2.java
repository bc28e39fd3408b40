/*
 * Stat request that carries extra attribute-presence flags after the inherited fields. writeTo and
 * readFrom use the same order (id, path, flags), and the id read from the stream is applied with
 * setId after the packet is built.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStat2 extends SshFxpStat {

    /**
     * Set once in the constructor and checked there for null, so the getter and the serializer can
     * rely on it.
     */
    private final AttributePresenceFlags2 flags;

    public SshFxpStat2(String path, AttributePresenceFlags2 flags) {
        super(path);

        ArgChecks.checkNotNull(flags);

        this.flags = flags;
    }

    public AttributePresenceFlags2 getFlags() {
        return flags;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        // If these two calls were swapped, the stream would no longer match what readFrom expects.
        super.writeTo(outputStream);
        flags.writeTo(outputStream);
    }

    public static SftpPacket readFrom(InputStream inputStream) throws IOException {
        long id = SshUint32.readLongFrom(inputStream);
        String filename = SshString.readStringFrom(inputStream);
        // A non-AttributePresenceFlags2 result fails here with ClassCastException before any
        // packet is built.
        AttributePresenceFlags2 flags = (AttributePresenceFlags2) AttributePresenceFlags2.readFrom(inputStream);
        SftpPacket sftpPacket = new SshFxpStat2(filename, flags);
        // setId comes after the constructor, which has no id parameter.
        sftpPacket.setId(id);
        return sftpPacket;
    }

    public String toString() {
        return super.toString()+label+flags;
    }

    private static String label;

    // XOR-decodes the label
    static {
        char data[] = "".toCharArray();
        for (int j = 0; j < data.length; j++) {
            int key;
            // Each character is XORed with the key chosen by its position modulo 5.
            switch (j % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 100;
                    break;
            }
            data[j] ^= key;
        }
        label = new String(data).intern();
    }

}
