/*
 * Models the SFTP request that removes a directory, holding a request id and a path. readFrom
 * decodes the id as a uint32 and then the path as an SSH string in the given encoding. writeTo
 * emits the inherited part followed by the path, in that same order. accept hands the packet to
 * the dispatcher's onSshFxpRmdir and returns its result.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRmdir
        extends SftpPacket
        implements Dispatchable {

    public static final int TYPE = 15;

    private final String path;

    //////////////////////////////////////////////////////////////////////////

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        // Arguments are evaluated left to right, so the id is consumed before the path string, as
        // the wire layout requires.
        return new SshFxpRmdir(SshUint32.readLongFrom(in), SshString.readValue(in, encoding));
    }

    /**
     * The private constructor lets readFrom attach an id after the public constructor's null check
     * has passed.
     */
    private SshFxpRmdir(long id, String path) {
        this(path);
        setId(id);
    }

    public SshFxpRmdir(String path) {
        super(TYPE);
        // A null path fails here rather than later inside writeTo or toString.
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
        SshString.writeValue(path, encoding, to);
    }

    //////////////////////////////////////////////////////////////////////////

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        ArgChecks.checkNotNull(dispatcher);
        return dispatcher.onSshFxpRmdir(this);
    }

    @Override
    public String toString() {
        return labels + path;
    }

    private static final String labels = "".intern();

}
