/*
 * Models the SFTP request of type 13 that deletes a file by name. A parsed packet is built from a
 * request id and a name decoded with the charset. writeTo appends that name after the header the
 * superclass writes. accept passes the packet to the dispatcher's remove handler and hands back
 * the packet that handler returns.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRemove extends SftpPacket implements Dispatchable {

  public static final int TYPE = 13;

  public static SftpPacket readFrom(InputStream stream, String charset) throws IOException {
    long id = SshUint32.readLongFrom(stream);
    return new SshFxpRemove(id, SshString.readValue(stream, charset));
  }

  private final String fileName;

  /**
   * Private, so only readFrom supplies an id at construction; callers of the public constructor
   * set the id through setId.
   */
  private SshFxpRemove(long id, String fileName) {
    this(fileName);
    setId(id);
  }

  public SshFxpRemove(String fileName) {
    super(TYPE);
    ArgChecks.checkNotNull((Object) fileName);
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }

  /**
   * The name must follow the header, in the same order readFrom consumes it, or the two sides
   * misparse each other.
   */
  public void writeTo(OutputStream stream, String charset) throws IOException {
    super.writeTo(stream, charset);
    SshString.writeValue(fileName, charset, stream);
  }

  public SftpPacket accept(PacketDispatcher visitor) throws IOException {
    ArgChecks.checkNotNull(visitor);
    return visitor.onSshFxpRemove(this);
  }

  public String toString() {
    return new StringBuffer().append("").append(fileName).toString();
  }

}
