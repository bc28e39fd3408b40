/*
 * Models the SFTP request of type 12 that asks for the next entries of an open directory, which is
 * named by an opaque handle. readFrom parses the request id and the handle, writeTo emits the
 * handle after the header written by the superclass, and accept hands the packet to a
 * PacketDispatcher, returning whatever packet that handler produces.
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
   * Reads a uint32 request id and then the handle as an undecoded string; the charset goes unused
   * because the handle is kept as raw bytes.
   */
  public static SftpPacket readFrom(InputStream stream, String charset) throws IOException {
    long id = SshUint32.readLongFrom(stream);
    return new SshFxpReaddir(id, SshString.readValue(stream));
  }

  private final byte[] handle;

  /**
   * Only readFrom uses this; it chains to the public constructor so parsed packets get the same
   * null check, then applies the id read from the wire.
   */
  private SshFxpReaddir(long id, byte[] handle) {
    this(handle);
    setId(id);
  }

  public SshFxpReaddir(byte[] handle) {
    super(TYPE);
    ArgChecks.checkNotNull(handle);
    this.handle = handle;
  }

  public byte[] getHandle() {
    return handle;
  }

  public void writeTo(OutputStream stream, String charset) throws IOException {
    super.writeTo(stream, charset);
    SshString.writeValue(handle, stream);
  }

  public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
    ArgChecks.checkNotNull(dispatcher);
    return dispatcher.onSshFxpReaddir(this);
  }

  public String toString() {
    return new StringBuffer().append("").append(handle).toString();
  }

}
