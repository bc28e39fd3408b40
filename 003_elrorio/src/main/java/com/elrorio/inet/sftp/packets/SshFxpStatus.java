/*
 * Models the SFTP status reply, holding a request id and an integer status code. readFrom reads
 * the id and the code as two uint32 values, and writeTo emits the inherited part followed by the
 * code. Unlike the request packets, it has no accept method.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus
        extends SftpPacket {

    public static final int TYPE = 101;

    /**
     * Protected, so subclasses can read the code directly.
     */
    protected final int code;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        // The id is read first and the code second, in argument order; no encoding is needed
        // because both fields are numeric.
        return new SshFxpStatus(SshUint32.readLongFrom(in), SshUint32.readIntFrom(in));
    }

    private SshFxpStatus(long id, int code) {
        this(code);
        setId(id);
    }

    /**
     * No check is done on the code, so any int value is accepted.
     */
    public SshFxpStatus(int code) {
        super(TYPE);
        this.code = code;
    }

    //////////////////////////////////////////////////////////////////////////

    public int getCode() {
        return code;
    }

    @Override
    public void writeTo(OutputStream to, String encoding) throws IOException {
        super.writeTo(to, encoding);
        // The code is written as a uint32 after the inherited part, the same layout readFrom
        // expects.
        SshUint32.writeIntTo(code, to);
    }

    //////////////////////////////////////////////////////////////////////////

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[1]);
        buffer.append(labels[0]).append(code);
        return buffer.toString();
    }

    private static final String[] labels = {
            "".intern(), "".intern()
    };

}
