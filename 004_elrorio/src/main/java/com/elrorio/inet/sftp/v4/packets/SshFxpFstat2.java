/*
 * Adds an attribute-presence flags field to the base FSTAT request for protocol version 4.
 * readFrom consumes the wire fields in order (request id, raw handle bytes, flags), builds the
 * packet and then assigns the id. writeTo lets the superclass emit its fields first and appends
 * the flags, so the flags always trail the handle. The flags are fixed when the packet is
 * constructed and are checked to be non-null.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
* This is a <code>com.elrorio.inet.sftp.packets.SshFxpFstat</code> packet implemented in Version v4 of the SFTP protocol.
 * @see com.elrorio.inet.sftp.packets.SshFxpFstat
 *
 */
public class SshFxpFstat2 extends SshFxpFstat 
{
    private final AttributePresenceFlags2 flags;
    
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException 
    {
        // The id comes first on the wire but is applied after construction, because the
        // constructor takes only the handle and flags.
        long id      = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        // The cast relies on AttributePresenceFlags2.readFrom producing that subtype; any other
        // result raises ClassCastException.
        AttributePresenceFlags2 flags = (AttributePresenceFlags2)AttributePresenceFlags2.readFrom(in,encoding);
        
        SshFxpFstat2 ret = new SshFxpFstat2(handle, flags);
        ret.setId(id);
        return ret;
    }

    public SshFxpFstat2(byte[] handle, AttributePresenceFlags2 flags) 
    {
        super(handle);
        // Rejecting null here lets writeTo and toString use the flags without further checks.
        ArgChecks.checkNotNull(flags);
        this.flags = flags;
    }
   
    public AttributePresenceFlags2 getFlags() {
        return flags;
    }
    
    public void writeTo(OutputStream out, String encoding) throws IOException {
        // Superclass fields go out first, and the flags follow, which is the same order readFrom
        // reads them back.
        super.writeTo(out,encoding);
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
            // The mask repeats every five characters; for index 7, 7 % 5 = 2 selects mask 70.
            switch (index % 5) {
                case 0:
                    mask = 70;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 70;
                    break;
                case 3:
                    mask = 35;
                    break;
                default:
                    mask = 99;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
