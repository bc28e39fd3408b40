/*
 * Models the SFTP request of type 9 that applies file attributes to a path. On the wire it carries
 * the request id, then the path string, then an attribute block. readFrom parses these fields in
 * that order, and writeTo emits the path and the attributes in the same order after the superclass
 * header. accept routes the packet to the dispatcher's setstat handler.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSetstat extends SftpPacket implements Dispatchable {

  public static final int TYPE = 9;

  private final String path;
  private final SftpFileAttributes attrs;

  /**
   * Java evaluates constructor arguments from left to right, so the path is read in full before
   * SftpFileAttributes.readFrom starts on the attribute block; swapping the arguments would
   * misparse the stream. The id is set only after construction because the public constructor
   * takes no id.
   */
  public static SftpPacket readFrom(InputStream stream, String charset) throws IOException {
    long id = SshUint32.readLongFrom(stream);
    SftpPacket packet;
    packet = new SshFxpSetstat(SshString.readValue(stream, charset), SftpFileAttributes.readFrom(stream, charset));
    packet.setId(id);
    return packet;
  }

  public SshFxpSetstat(String path, SftpFileAttributes attrs) {
    super(TYPE);
    ArgChecks.checkNotNull((Object) path);
    ArgChecks.checkNotNull(attrs);
    this.path = path;
    this.attrs = attrs;
  }

  public String getPath() {
    return path;
  }

  public SftpFileAttributes getAttrs() {
    return attrs;
  }

  public void writeTo(OutputStream stream, String charset) throws IOException {
    super.writeTo(stream, charset);
    SshString.writeValue(path, charset, stream);
    // The attribute block comes last and writes itself with the same charset used for the path.
    attrs.writeTo(stream, charset);
  }

  public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
    ArgChecks.checkNotNull(dispatcher);
    return dispatcher.onSshFxpSetstat(this);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("");
    buf.append("").append(path);
    buf.append("").append(attrs);
    return buf.toString();
  }

}
