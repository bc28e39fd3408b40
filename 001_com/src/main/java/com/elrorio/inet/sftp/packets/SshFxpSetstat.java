/*
 * Represents the SFTP request to change attributes on a path. The body is the request id, the path
 * string, and then an attribute block that SftpFileAttributes reads and writes itself. readFrom
 * builds the packet and then sets the id, and writeTo emits the fields in that same order. accept
 * routes the packet to the dispatcher's setstat handler.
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

  public static SftpPacket readFrom(InputStream in) throws IOException {
    long id = SshUint32.readLongFrom(in);
    // The path is parsed before the attributes because the argument order matches the wire order.
    // The id is set afterwards, since no constructor takes it.
    SftpPacket result = new SshFxpSetstat(SshString.readStringFrom(in), SftpFileAttributes.readFrom(in));
    result.setId(id);
    return result;
  }

  public SshFxpSetstat(String path, SftpFileAttributes attrs) {
    super(TYPE);
    ArgChecks.checkNotNull((Object) path);
    // Both fields are checked against null, so writeTo can serialize them without further checks.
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

  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    SshString.writeStringTo(path, out);
    // The attribute block must come after the path; a reader parses them in that order.
    attrs.writeTo(out);
  }

  public SftpPacket accept(PacketDispatcher visitor) throws IOException {
    ArgChecks.checkNotNull(visitor);
    return visitor.onSshFxpSetstat(this);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(SshFxpSetstat.label[1]);
    sb.append(SshFxpSetstat.label[2]).append(path);
    sb.append(SshFxpSetstat.label[0]).append(attrs);
    return sb.toString();
  }

  private static String[] label = new String[]{"", "", "", };
}
