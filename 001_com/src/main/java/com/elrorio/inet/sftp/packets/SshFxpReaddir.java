/*
 * Models the SFTP directory-read request, whose only payload is an opaque handle. readFrom parses
 * the request id and then the handle bytes, and the private constructor attaches that id. writeTo
 * emits the superclass header followed by the handle as an SSH string. accept hands the packet to
 * the dispatcher's readdir callback and returns the packet that callback builds.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReaddir extends SftpPacket implements Dispatchable {

  public static final int TYPE = 12;

  /**
   * Stored as given; getHandle returns this same array, so a caller that mutates it changes this
   * packet.
   */
  private final byte[] handle;

  public static SftpPacket readFrom(InputStream in) throws IOException {
    // The stream must already be past the type byte; the id precedes the handle on the wire, so it
    // is read first.
    long id = SshUint32.readLongFrom(in);
    return new SshFxpReaddir(id, SshString.readByteArrayFrom(in));
  }

  private SshFxpReaddir(long id, byte[] handle) {
    this(handle);
    this.setId(id);
  }

  public SshFxpReaddir(byte[] handle) {
    super(TYPE);
    ArgChecks.checkNotNull(handle);
    this.handle = handle;
  }

  public byte[] getHandle() {
    return handle;
  }

  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    SshString.writeByteArrayTo(handle, out);
  }

  public SftpPacket accept(PacketDispatcher visitor) throws IOException {
    ArgChecks.checkNotNull(visitor);
    return visitor.onSshFxpReaddir(this);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(SshFxpReaddir.label);
    sb.append(handle);
    return sb.toString();
  }

  private static String label = "";
}
