/*
 * Carries an SFTP status reply: a request id followed by a 32-bit status code. It implements no
 * dispatch method, so it is only built, written and read.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus extends SftpPacket {

  public static final int TYPE = 101;

  /**
   * Protected, so subclasses can read the code directly.
   */
  protected final int code;

  public static SftpPacket readFrom(InputStream in) throws IOException {
    long id = SshUint32.readLongFrom(in);
    // The id is read as a long and the code as an int, both from four-byte fields, in wire order.
    return new SshFxpStatus(id, SshUint32.readIntFrom(in));
  }

  private SshFxpStatus(long id, int code) {
    this(code);
    this.setId(id);
  }


  /**
   * @param code The status code
   */
  public SshFxpStatus(int code) {
    super(TYPE);
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    SshUint32.writeIntTo(code, out);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(SshFxpStatus.label[0]);
    sb.append(SshFxpStatus.label[1]).append(code);
    return sb.toString();
  }

  private static String[] label = new String[]{"", "", };
}
