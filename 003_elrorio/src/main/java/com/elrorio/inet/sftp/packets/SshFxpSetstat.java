/*
 * Models the SFTP request that applies a set of file attributes to a path. readFrom reads the id,
 * then the path string, then delegates to SftpFileAttributes.readFrom for the remaining bytes.
 * writeTo mirrors that order: inherited part, path, then the attributes' own writeTo. accept
 * routes the packet through the dispatcher's onSshFxpSetstat and returns the reply it gives.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSetstat
        extends SftpPacket
        implements Dispatchable {

    public static final int TYPE = 9;

    private final String path;
    private final SftpFileAttributes attrs;

    //////////////////////////////////////////////////////////////////////////

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        // The id is read into a local first because it precedes the path and attributes in the
        // stream, and the public constructor takes no id, so setId applies it afterwards.
        long id = SshUint32.readLongFrom(in);
        SshFxpSetstat packet = new SshFxpSetstat(SshString.readValue(in, encoding), SftpFileAttributes.readFrom(in, encoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpSetstat(String path, SftpFileAttributes attrs) {
        super(TYPE);
        // Both path and attributes must be non-null; either null aborts construction, so later
        // methods never see a missing field.
        ArgChecks.checkNotNull((Object) path);
        ArgChecks.checkNotNull(attrs);
        this.path = path;
        this.attrs = attrs;
    }

    //////////////////////////////////////////////////////////////////////////

    public String getPath() {
        return path;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream to, String encoding) throws IOException {
        super.writeTo(to, encoding);
        SshString.writeValue(path, encoding, to);
        // The attributes go last, since readFrom hands whatever follows the path to
        // SftpFileAttributes.readFrom.
        attrs.writeTo(to, encoding);
    }

    //////////////////////////////////////////////////////////////////////////

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        ArgChecks.checkNotNull(dispatcher);
        return dispatcher.onSshFxpSetstat(this);
    }

    @Override
    public String toString() {
        // The labels are appended in the order 0, 2, 1, with the path after the second and the
        // attributes' own toString after the third.
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[0]);
        buffer.append(labels[2]).append(path);
        buffer.append(labels[1]).append(attrs);
        return buffer.toString();
    }

    private static final String[] labels = {
            "".intern(), "".intern(), "".intern()
    };

}
