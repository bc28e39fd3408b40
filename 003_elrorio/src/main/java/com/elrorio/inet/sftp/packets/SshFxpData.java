/*
 * Wraps a byte payload as an SFTP packet of type 103. readFrom parses a uint32 request id and then
 * a length-prefixed byte string. writeTo emits the base packet header followed by the payload as
 * an SSH string. The payload is copied on construction, so later edits to the caller's buffer do
 * not change the packet.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpData extends SftpPacket {

    public static SftpPacket readFrom(InputStream inputStream, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(inputStream);
        byte[] data = SshString.readValue(inputStream);
        return new SshFxpData(id, data);
    }

    public static final int TYPE = 103;
    private final byte[] data;

    /**
     * Only readFrom uses this; the id is set after the public constructor has copied the payload.
     */
    private SshFxpData(long id, byte[] data) {
        this(data);
        this.setId(id);
    }

    public SshFxpData(byte[] data) {
        this(data, 0, data.length);
    }

    /**
     * Copies length bytes starting at offset, e.g. offset 4 and length 3 take buf[4], buf[5] and
     * buf[6]; a negative length or a range past the end of data throws instead.
     */
    public SshFxpData(byte[] data, int offset, int length) {
        super(TYPE);
        this.data = new byte[length];
        System.arraycopy(data, offset, this.data, 0, this.data.length);
    }

    /**
     * Returns the internal copy itself, so changes made by the caller alter what writeTo sends.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream os, String encoding) throws IOException {
        super.writeTo(os, encoding);
        SshString.writeValue(data, os);
    }

    @Override
    public String toString() {
        String text = "".intern();

        return text;
    }
}
