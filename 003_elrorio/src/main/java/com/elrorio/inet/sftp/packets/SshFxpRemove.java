/*
 * Models the SFTP request that deletes one file, holding a request id and a file name. readFrom
 * decodes the id as a uint32 and then the name as an SSH string in the given encoding. writeTo
 * emits the inherited part and then the same name, so reading and writing share one field order.
 * accept passes the packet to the dispatcher's onSshFxpRemove and returns the packet that call
 * produces.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRemove
        extends SftpPacket
        implements Dispatchable {

    public static final int TYPE = 13;

    private final String fileName;

    //////////////////////////////////////////////////////////////////////////

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        // Java evaluates arguments left to right, so the id is read before the name, matching the
        // order on the wire.
        return new SshFxpRemove(SshUint32.readLongFrom(in), SshString.readValue(in, encoding));
    }

    /**
     * Only readFrom uses this; it runs the checked public constructor first and then applies the
     * id taken from the stream.
     */
    private SshFxpRemove(long id, String fileName) {
        this(fileName);
        setId(id);
    }

    public SshFxpRemove(String fileName) {
        super(TYPE);
        // A null name is rejected here, so writeTo and toString can use the field without further
        // checks.
        ArgChecks.checkNotNull((Object) fileName);
        this.fileName = fileName;
    }

    //////////////////////////////////////////////////////////////////////////

    public String getFileName() {
        return fileName;
    }

    @Override
    public void writeTo(OutputStream to, String encoding) throws IOException {
        // The name must come after the inherited part, because readFrom expects it straight after
        // the id.
        super.writeTo(to, encoding);
        SshString.writeValue(fileName, encoding, to);
    }

    //////////////////////////////////////////////////////////////////////////

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        ArgChecks.checkNotNull(dispatcher);
        return dispatcher.onSshFxpRemove(this);
    }

    @Override
    public String toString() {
        return labels + fileName;
    }

    private static final String labels = "".intern();

}
