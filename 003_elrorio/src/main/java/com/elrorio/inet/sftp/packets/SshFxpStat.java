/*
 * Models the SFTP request that asks for a path's attributes, holding a request id and the path.
 * readFrom reads the uint32 id into a local, decodes the path string in the given encoding, builds
 * the packet and then sets the id. writeTo writes the inherited part and then the path in the same
 * order. accept calls the dispatcher's onSshFxpStat and returns its packet.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStat
        extends SftpPacket
        implements Dispatchable {

    public static final int TYPE = 17;

    private final String path;

    //////////////////////////////////////////////////////////////////////////

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        // The id must be read first because it precedes the path on the wire; it is stored only
        // after construction, since the constructor has no id parameter.
        long id = SshUint32.readLongFrom(in);
        SshFxpStat packet = new SshFxpStat(SshString.readValue(in, encoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpStat(String path) {
        super(TYPE);
        // A null path is refused here, so writeTo and toString can rely on it.
        ArgChecks.checkNotNull((Object) path);
        this.path = path;
    }

    //////////////////////////////////////////////////////////////////////////

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream to, String encoding) throws IOException {
        super.writeTo(to, encoding);
        // The path string is the only field written after the inherited part, matching what
        // readFrom consumes.
        SshString.writeValue(path, encoding, to);
    }

    //////////////////////////////////////////////////////////////////////////

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        ArgChecks.checkNotNull(dispatcher);
        return dispatcher.onSshFxpStat(this);
    }

    @Override
    public String toString() {
        return label + path;
    }

    private static final String label = "".intern();

}
