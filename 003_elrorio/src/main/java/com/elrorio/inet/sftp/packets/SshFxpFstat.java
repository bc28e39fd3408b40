/*
 * Represents the SFTP request of type 8, which asks for the attributes behind an open handle.
 * readFrom reads a uint32 request id and the handle as a byte string. writeTo writes the base
 * header followed by that handle. accept passes the packet to the dispatcher's onSshFxpFstat and
 * returns what the dispatcher gives back.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFstat extends SftpPacket implements Dispatchable {

    public static SftpPacket readFrom(InputStream is, String encoding) throws IOException {
        long requestId = SshUint32.readLongFrom(is);
        byte[] handle = SshString.readValue(is);
        SftpPacket result = new SshFxpFstat(handle);
        result.setId(requestId);
        return result;
    }

    public static final int TYPE = 8;

    private final byte[] handle;

    /**
     * A null handle is rejected; the array is kept as given, not copied, so later changes by the
     * caller are visible here.
     */
    public SshFxpFstat(byte[] handle) {
        super(TYPE);
        ArgChecks.notNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    @Override
    public void writeTo(OutputStream outputStream, String encoding) throws IOException {
        super.writeTo(outputStream, encoding);
        SshString.writeValue(handle, outputStream);
    }

    /**
     * The packet picks its own handler method on the dispatcher, so the caller needs no type test;
     * the dispatcher must be non-null.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        ArgChecks.notNull(dispatcher);
        return dispatcher.onSshFxpFstat(this);
    }

    @Override
    public String toString() {
        // when the shared flag is set, only the first handle byte is printed
        boolean flag = SftpFileAttributes.controlFlag;
        StringBuffer s = (new StringBuffer("".intern())).append("".intern());

        // Bytes are appended as signed decimals with a space between neighbours, e.g. a handle of
        // 5, 0, -1 reads "5 0 -1".
        for(int i = 0; i < this.handle.length; ++i) {
            s.append(this.handle[i]);
            if (flag) {
                break;
            }

            if (!flag && i < this.handle.length - 1) {
                s.append(' ');
            }

            if (flag) {
                break;
            }
        }

        return s.toString();
    }
}
