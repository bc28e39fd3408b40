/*
 * Carries an opaque handle byte string as an SFTP packet of type 102, tied to a request id.
 * readFrom reads a uint32 id and then the handle, and writeTo writes the base header and then the
 * handle. Unlike the request packets here, it implements no accept method, so it is not routed
 * through a PacketDispatcher.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpHandle extends SftpPacket {

    public static SftpPacket readFrom(InputStream is, String encoding) throws IOException {
        long requestId = SshUint32.readLongFrom(is);
        byte[] handle = SshString.readValue(is);
        return new SshFxpHandle(requestId, handle);
    }

    public static final int TYPE = 102;
    private final byte[] handle;

    /**
     * Only readFrom calls this; it reuses the public constructor's null check and then sets the
     * id.
     */
    private SshFxpHandle(long requestId, byte[] handle) {
        this(handle);
        this.setId(requestId);
    }

    /**
     * The handle is checked for null and stored without a copy, so the caller's array and this
     * packet share the same bytes.
     */
    public SshFxpHandle(byte[] handle) {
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

    @Override
    public String toString() {
        // when the shared flag is set, only the first handle byte is printed
        boolean flag = SftpFileAttributes.controlFlag;
        StringBuffer buffer = (new StringBuffer("".intern())).append("".intern());

        // Bytes are printed as signed decimal numbers separated by spaces, e.g. handle 7, -128
        // prints "7 -128"; an empty handle yields only the prefix.
        for(int i = 0; i < this.handle.length; ++i) {
            buffer.append(this.handle[i]);
            if (flag) {
                break;
            }

            if (!flag && i < this.handle.length - 1) {
                buffer.append(' ');
            }

            if (flag) {
                break;
            }
        }

        String text = buffer.toString();
        return text;
    }

}
