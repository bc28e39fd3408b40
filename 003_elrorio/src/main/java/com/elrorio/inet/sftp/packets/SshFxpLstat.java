/*
 * Models the SFTP request of type 7, which asks for the attributes of a path. readFrom reads a
 * uint32 request id and the path, decoded with the given encoding. writeTo writes the base header
 * and the path, encoded with the caller's encoding, so both sides need the same charset name for a
 * path to round-trip. accept routes the packet to onSshFxpLstat.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpLstat extends SftpPacket implements Dispatchable {

    public static SftpPacket readFrom(InputStream is, String encoding) throws IOException {
        long requestId = SshUint32.readLongFrom(is);
        String path = SshString.readValue(is, encoding);
        SftpPacket result = new SshFxpLstat(path);
        // The id is set after construction because the constructor takes only the path.
        result.setId(requestId);
        return result;
    }

    public static final int TYPE = 7;
    private final String path;

    /**
     * A null path is rejected; an empty path is accepted and written as a zero-length string.
     */
    public SshFxpLstat(String path) {
        super(TYPE);
        ArgChecks.notNull((Object) path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream outputStream, String encoding) throws IOException {
        super.writeTo(outputStream, encoding);
        SshString.writeValue(path, encoding, outputStream);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        ArgChecks.notNull(dispatcher);
        return dispatcher.onSshFxpLstat(this);
    }

    @Override
    public String toString() {
        String prefix = "".intern();

        return prefix + this.path;
    }

}
