/*
 * Adds attribute-presence flags to the base STAT request for protocol version 4. readFrom reads
 * the id, the encoded path and the flags in wire order, builds the packet from the path and flags,
 * and then applies the id. writeTo emits the superclass fields and then the flags, so what it
 * writes can be read back by readFrom. The flags cannot be null and are not replaced after
 * construction.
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

/**
* This is a <code>com.elrorio.inet.sftp.packets.SshFxpStat</code> packet implemented in Version v4 of the SFTP protocol.
 * @see com.elrorio.inet.sftp.packets.SshFxpStat
 *
 */
public class SshFxpStat2 extends SshFxpStat {
    private final AttributePresenceFlags2 flags;
    
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id    = SshUint32.readLongFrom(in);
        String loc = SshString.readValue(in, encoding);
        // The flags are read and cast inline; readFrom must yield AttributePresenceFlags2 or a
        // ClassCastException is thrown.
        SshFxpStat2 ret = new SshFxpStat2(loc, (AttributePresenceFlags2)AttributePresenceFlags2.readFrom(in,encoding));
        // The id is set after construction because the constructor accepts only the path and
        // flags.
        ret.setId(id);
        return ret;
    }

    public SshFxpStat2(String path, AttributePresenceFlags2 flags) {
        super(path);
        // The null check happens before assignment, so a rejected argument never leaves a packet
        // without flags.
        ArgChecks.checkNotNull(flags);
        this.flags = flags;
    }
   
    public AttributePresenceFlags2 getFlags() {
        return flags;
    }
    
    public void writeTo(OutputStream out, String encoding) throws IOException {
        // Writing the flags after the inherited fields keeps the byte order identical to what
        // readFrom expects.
        super.writeTo(out, encoding);
        flags.writeTo(out);
    }
    
    public String toString() {
        return super.toString() + strings + flags;
    }

    private static final String strings = decode("");

    /**
     * Reverses the XOR masking applied to the string constant.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // For index 5, 5 % 5 = 0 gives mask 97 again, so masks cycle every five characters.
            switch (index % 5) {
                case 0:
                    mask = 97;
                    break;
                case 1:
                    mask = 35;
                    break;
                case 2:
                    mask = 124;
                    break;
                case 3:
                    mask = 90;
                    break;
                default:
                    mask = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
