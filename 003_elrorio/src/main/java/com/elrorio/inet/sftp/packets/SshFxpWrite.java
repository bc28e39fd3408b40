/*
 * Models the SFTP request that writes bytes at an offset into an open handle, holding a request
 * id, the handle, a 64-bit offset and the data. readFrom reads the uint32 id, the handle as an SSH
 * string, the offset as a uint64 and the data as an SSH string, in that order. writeTo emits the
 * inherited part and the same three fields in the same sequence. accept hands the packet to the
 * dispatcher's onSshFxpWrite and returns its reply.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpWrite
        extends SftpPacket
        implements Dispatchable {

    public static final int TYPE = 6;

    private final byte[] handle;
    private final long offset;
    private final byte[] data;

    //////////////////////////////////////////////////////////////////////////

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // Java evaluates constructor arguments left to right, which keeps the handle, offset and
        // data reads in wire order.
        SshFxpWrite fxp = new SshFxpWrite(SshString.readValue(in), SshUint64.readLongFrom(in), SshString.readValue(in));
        fxp.setId(id);
        return fxp;
    }

    /**
     * Both arrays are stored by reference, and the getters return those same arrays, so a caller
     * that changes one changes the packet. The offset is not checked, so any long value, including
     * a negative one, is accepted.
     */
    public SshFxpWrite(byte[] handle, long offset, byte[] data) {
        super(TYPE);
        ArgChecks.checkNotNull(handle);
        ArgChecks.checkNotNull(data);
        this.handle = handle;
        this.offset = offset;
        this.data = data;
    }

    //////////////////////////////////////////////////////////////////////////

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream to, String encoding) throws IOException {
        super.writeTo(to, encoding);
        SshString.writeValue(handle, to);
        // The offset is written as a uint64 between the two byte strings, the same place readFrom
        // reads it.
        SshUint64.writeLongTo(offset, to);
        SshString.writeValue(data, to);
    }

    //////////////////////////////////////////////////////////////////////////

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        ArgChecks.checkNotNull(dispatcher);
        return dispatcher.onSshFxpWrite(this);
    }

    @Override
    public String toString() {
        boolean once = SftpFileAttributes.controlFlag;
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[2]);
        buffer.append(labels[1]);
        // Handle bytes are printed as signed decimals separated by spaces, so handle {3, 7} with
        // offset 0 gives "3 7" then the last label and "0". An empty handle skips the loop and
        // goes straight to the offset.
        for (int i = 0; i < handle.length; i++) {
            buffer.append(handle[i]);
            // With the flag set, the string ends after the first handle byte, and the offset is
            // not included.
            if (once) {
                return buffer.toString();
            }
            if (!once) {
                if (i < handle.length - 1) {
                    buffer.append(' ');
                }
            }
        }

        buffer.append(labels[0]).append(offset);
        return buffer.toString();
    }

    private static final String[] labels = {
            "".intern(), "".intern(), "".intern()
    };

}
