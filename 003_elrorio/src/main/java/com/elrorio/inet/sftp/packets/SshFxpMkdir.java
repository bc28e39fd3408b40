/*
 * Models the SFTP request of type 14, which creates a directory at a path with initial attributes.
 * readFrom reads a uint32 request id, the path string in the given encoding, and an attribute
 * block. writeTo emits the header, path and attributes in that same order. accept routes the
 * packet to the dispatcher's onSshFxpMkdir and returns its result.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpMkdir extends SftpPacket implements Dispatchable {

    public static SftpPacket readFrom(InputStream inputStream, String encoding) throws IOException {
        long requestId = SshUint32.readLongFrom(inputStream);
        String path = SshString.readValue(inputStream, encoding);
        SftpFileAttributes attributes = SftpFileAttributes.readFrom(inputStream, encoding);
        SftpPacket result = new SshFxpMkdir(path, attributes);
        result.setId(requestId);
        return result;
    }

    public static final int TYPE = 14;
    private final String path;
    private final SftpFileAttributes attrs;

    /**
     * Path and attributes must both be non-null; the attributes object is stored, not copied, so
     * it stays shared with the caller.
     */
    public SshFxpMkdir(String path, SftpFileAttributes attrs) {
        super(TYPE);
        ArgChecks.notNull((Object) path);
        ArgChecks.notNull(attrs);
        this.path = path;
        this.attrs = attrs;
    }

    public String getPath() {
        return path;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream os, String encoding) throws IOException {
        super.writeTo(os, encoding);
        SshString.writeValue(path, encoding, os);
        // Attribute bytes are produced by SftpFileAttributes, which receives the same encoding
        // used for the path.
        attrs.writeTo(os, encoding);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        ArgChecks.notNull(dispatcher);
        return dispatcher.onSshFxpMkdir(this);
    }

    @Override
    public String toString() {
        // Appends the path and then the attributes, rendered by their own toString.
        StringBuffer buffer = new StringBuffer();
        buffer.append("".intern());
        buffer.append("".intern()).append(this.path);
        buffer.append("".intern()).append(this.attrs);
        String text = buffer.toString();
        return text;
    }

}
