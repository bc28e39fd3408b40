/*
 * Represents the SFTP request for status information on a path. readFrom reads the request id and
 * the path, then sets the id on the new packet. writeTo writes the header and then the path.
 * accept hands the packet to the dispatcher's stat handler and returns its reply.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStat extends SftpPacket implements Dispatchable {

  public static final int TYPE = 17;

  private final String path;

  public static SftpPacket readFrom(InputStream in) throws IOException {
    long id = SshUint32.readLongFrom(in);
    // The path follows the id on the wire. The id is assigned after construction, because the only
    // constructor takes just the path.
    SftpPacket result = new SshFxpStat(SshString.readStringFrom(in));
    result.setId(id);
    return result;
  }

  /**
   * @param path The path to the item for which status is requested
   */
  public SshFxpStat(String path) {
    super(TYPE);
    ArgChecks.checkNotNull((Object) path);
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    SshString.writeStringTo(path, out);
  }

  public SftpPacket accept(PacketDispatcher visitor) throws IOException {
    ArgChecks.checkNotNull(visitor);
    return visitor.onSshFxpStat(this);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(SshFxpStat.label);
    sb.append(path);
    return sb.toString();
  }

  private static String label = "";
}
