/*
 * Models the SFTP request of type 10, which applies file attributes to a handle. readFrom consumes
 * a uint32 request id, the handle as a byte string and an attribute block, builds the packet, and
 * only then sets its id. writeTo writes the base header, then the handle, then the attributes, in
 * the same order readFrom expects, so the two must change together. accept passes the packet to
 * the dispatcher's onSshFxpFsetstat and returns whatever that gives back.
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

    public static SftpPacket readFrom(InputStream is, String encoding) throws IOException {
        long requestId = SshUint32.readLongFrom(is);

        byte[] handle = SshString.readValue(is);
        SftpFileAttributes attributes = SftpFileAttributes.readFrom(is, encoding);
        // The id is applied last because the public constructor takes no id; setId is inherited
        // from SftpPacket.
        SftpPacket result = new SshFxpFsetstat(handle, attributes);

        result.setId(requestId);

        return result;
    }

    public static final int TYPE = 10;
    private final byte[] handle;
    private final SftpFileAttributes attrs;

    /**
     * Both arguments are checked for null; the handle array is stored without copying, so later
     * changes by the caller show up in this packet.
     */
    public SshFxpFsetstat(byte[] handle, SftpFileAttributes attrs) {
        super(TYPE);
        ArgChecks.notNull(handle);
        ArgChecks.notNull(attrs);
        this.handle = handle;
        this.attrs = attrs;
    }

    public byte[] getHandle() {
        return handle;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream outputStream, String encoding) throws IOException {
        super.writeTo(outputStream, encoding);
        SshString.writeValue(handle, outputStream);
        // Attributes follow the handle, matching the read order in readFrom.
        attrs.writeTo(outputStream, encoding);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        ArgChecks.notNull(dispatcher);
        return dispatcher.onSshFxpFsetstat(this);
    }

    @Override
    public String toString() {
        // when the shared flag is set, only the first handle byte is printed
        boolean flag = SftpFileAttributes.controlFlag;
        StringBuffer buffer = new StringBuffer();
        buffer.append("".intern());
        buffer.append("".intern());

        // Each handle byte is appended as a signed decimal number with single spaces between them,
        // e.g. bytes 1 and -2 give "1 -2"; an empty handle adds nothing here.
        for(int i = 0; i < this.handle.length; ++i) {
            buffer.append(this.handle[i]);
            // Returning here also skips the attribute text appended after the loop.
            if (flag) {
                return buffer.toString();
            }

            if (!flag && i < this.handle.length - 1) {
                buffer.append(' ');
            }

            if (flag) {
                break;
            }
        }

        buffer.append("".intern()).append(this.attrs);
        String text = buffer.toString();
        return text;
    }
}
