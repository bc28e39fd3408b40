/*
 * Represents the SFTP request to delete a single file named by a string. readFrom parses the
 * request id and then the file name, and routes them through the private constructor. writeTo
 * writes the superclass header and then the name, in the same order readFrom expects. accept sends
 * the packet to the dispatcher's remove handler and returns the reply packet that handler gives
 * back.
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

  // ---------------------------------------------------------------
  // ------------------------ [ CONSTS ] ---------------------------
  // ---------------------------------------------------------------
  public static final int TYPE = 13;

  /**
   * Name of the file to delete, carried on the wire as an SSH string.
   */
  private final String fileName;

  // ---------------------------------------------------------------
  // --------------- [CONSTRUCTORS - FACTORY METHOD] ---------------
  // ---------------------------------------------------------------
  public static SftpPacket readFrom(InputStream in) throws IOException {
    // The id is read before the name because it comes first in the packet body after the type
    // byte.
    long id = SshUint32.readLongFrom(in);
    return new SshFxpRemove(id, SshString.readStringFrom(in));
  }

  /**
   * Delegates to the public constructor for the null check, then sets the id taken from the
   * stream.
   */
  private SshFxpRemove(long id, String fileName) {
    this(fileName);
    this.setId(id);
  }

  public SshFxpRemove(String fileName) {
    super(TYPE);
    ArgChecks.checkNotNull((Object) fileName);
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }

  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    SshString.writeStringTo(fileName, out);
  }

  public SftpPacket accept(PacketDispatcher visitor) throws IOException {
    ArgChecks.checkNotNull(visitor);
    return visitor.onSshFxpRemove(this);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(SshFxpRemove.label);
    sb.append(fileName);
    return sb.toString();
  }

  private static String label = "";
}
