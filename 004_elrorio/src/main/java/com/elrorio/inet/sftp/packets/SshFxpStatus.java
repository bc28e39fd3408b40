/*
 * Models the SFTP status reply of type 101, which is a request id followed by a 32-bit status
 * code. readFrom parses both fields, and writeTo appends the code after the superclass header.
 * Unlike the request packets it does not implement Dispatchable, so it has no accept method for
 * routing.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus extends SftpPacket {

  public static final int TYPE = 101;

  public static SftpPacket readFrom(InputStream stream, String charset) throws IOException {
    long id = SshUint32.readLongFrom(stream);
    return new SshFxpStatus(id, SshUint32.readIntFrom(stream));
  }

  /**
   * Protected so subclasses can read it directly; because it is a Java int, any wire value above
   * 2^31-1 can only be represented as a negative number.
   */
  protected final int code;

  private SshFxpStatus(long id, int code) {
    this(code);
    setId(id);
  }

  public SshFxpStatus(int code) {
    super(TYPE);
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  public void writeTo(OutputStream stream, String charset) throws IOException {
    super.writeTo(stream, charset);
    SshUint32.writeIntTo(code, stream);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("");
    buf.append("").append(code);
    return buf.toString();
  }

}
