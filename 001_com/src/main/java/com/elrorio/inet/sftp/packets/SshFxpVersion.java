/*
 * Represents the SFTP version exchange: a version number followed by any number of extension name
 * and data pairs. Unlike the request packets, it has no request id. readFrom starts directly with
 * the version, and writeTo writes the type byte itself instead of calling the superclass header
 * writer.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SshFxpVersion extends SftpPacket {

  public static final int TYPE = 2;

  private final int version;
  /**
   * Holds a private copy of the caller's map. Later changes to that map do not affect this packet,
   * and getExtensions exposes only a read-only view.
   */
  private final Map extensions = new HashMap();

  public static SftpPacket readFrom(InputStream in) throws IOException {
    int version = SshUint32.readIntFrom(in);
    Map extensions = new HashMap();
    // Reads pairs until available() reports nothing left, so the stream must end where this
    // packet's body ends. A repeated name replaces the earlier entry.
    while (in.available() > 0) {
      extensions.put(SshString.readStringFrom(in),
                     SshString.readByteArrayFrom(in)
      );
    }
    return new SshFxpVersion(version, extensions);
  }

  /**
   * The extensions map must hold String keys and byte[] values; writeTo casts each entry and
   * throws ClassCastException on anything else.
   */
  public SshFxpVersion(int version, Map extensions) {
    super(TYPE);
    ArgChecks.checkNotNull(extensions);
    this.version = version;
    this.extensions.putAll(extensions);
  }

  public int getVersion() {
    return version;
  }

  public Map getExtensions() {
    return Collections.unmodifiableMap(extensions);
  }

  public void writeTo(OutputStream out) throws IOException {
    ArgChecks.checkNotNull(out);
    // The type goes out as one byte and the version as a uint32, with no id in between.
    SshByte.writeIntTo(type, out);
    SshUint32.writeIntTo(version, out);
    // HashMap iteration order is unspecified, so extensions may be written in a different order
    // than they were read.
    for (Iterator iter = extensions.entrySet().iterator(); iter.hasNext(); ) {
      Map.Entry next = (Map.Entry) iter.next();
      SshString.writeStringTo((String) next.getKey(),
                              out
      );
      SshString.writeByteArrayTo((byte[]) next.getValue(), out);
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(SshFxpVersion.label[3]);
    sb.append(SshFxpVersion.label[0]).append(version);
    for (Iterator iter = extensions.entrySet().iterator(); iter.hasNext(); ) {
      Map.Entry next = (Map.Entry) iter.next();
      sb.append(SshFxpVersion.label[2]).append(next.getKey());
      sb.append(SshFxpVersion.label[1]);
      byte[] bytes = (byte[]) next.getValue();
      // Each byte prints as a signed decimal, with spaces only between values. For example, bytes
      // {1, -2} give "1 -2" with no trailing space.
      for (int i = 0; i < bytes.length; i++) {
        sb.append(bytes[i]);
        if (i < bytes.length - 1) {
          sb.append(' ');
        }
      }
    }
    return sb.toString();
  }

  private static String[] label = new String[]{
      "", "", "", "", };
}
