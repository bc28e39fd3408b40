/*
 * Represents the SFTP request for the canonical form of one path string. readFrom parses the
 * request id and then the path. writeTo reverses that: the superclass writes its header, then the
 * path follows as an SSH string. accept passes the packet to the dispatcher's realpath handler and
 * returns whatever reply packet that handler produces.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRealpath extends SftpPacket implements Dispatchable {

  // ---------------------------------------------------------------
  // ------------------------ [ CONSTS ] ---------------------------
  // ---------------------------------------------------------------
  public static final int TYPE = 16;

  private final String path;

  // ---------------------------------------------------------------
  // --------------- [CONSTRUCTORS - FACTORY METHOD] ---------------
  // ---------------------------------------------------------------
  public static SftpPacket readFrom(InputStream in) throws IOException {
    // The id sits before the path on the wire; reading the string first would misalign both
    // fields.
    long id = SshUint32.readLongFrom(in);
    SshFxpRealpath result = new SshFxpRealpath(id, SshString.readStringFrom(in));
    return result;
  }

  /**
   * Called only from readFrom. Decoded packets keep the sender's id, while packets built with the
   * public constructor leave setting the id to the caller.
   */
  private SshFxpRealpath(long id, String path) {
    this(path);
    this.setId(id);
  }

  public SshFxpRealpath(String path) {
    super(TYPE);
    // The path is checked against null before it is stored, so every instance holds a path.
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
    return visitor.onSshFxpRealpath(this);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(SshFxpRealpath.label);
    sb.append(path);
    return sb.toString();
  }

  private static String label = "";
}
