/*
 * Represents the SFTP packet of type 1, which states a protocol version. It carries no request id:
 * readFrom reads only a uint32 version. Likewise, writeTo writes the type byte and that version
 * directly, without calling the base header. accept routes the packet to the dispatcher's
 * onSshFxpInit.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpInit extends SftpPacket implements Dispatchable {

    public static SftpPacket readFrom(InputStream is, String encoding) throws IOException {
        int version = SshUint32.readIntFrom(is);
        return new SshFxpInit(version);
    }

    public static final int TYPE = 1;
    private final int version;

    public SshFxpInit(int version) {
        super(TYPE);
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Skips super.writeTo so that no id field is emitted; the output is one type byte followed by
     * the four-byte version.
     */
    @Override
    public void writeTo(OutputStream outputStream, String encoding) throws IOException {
        ArgChecks.notNull(outputStream);
        // type is inherited from SftpPacket and was set from TYPE by the constructor.
        SshByte.writeIntTo(type, outputStream);
        SshUint32.writeIntTo(version, outputStream);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        ArgChecks.notNull(dispatcher);
        return dispatcher.onSshFxpInit(this);
    }

    @Override
    public String toString() {
        String prefix = "".intern();

        return prefix + this.version;
    }

}
