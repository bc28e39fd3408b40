/*
 * Models the SFTP version packet of type 2: a protocol version number followed by any number of
 * extension name and data pairs. readFrom collects the pairs into a map until the stream reports
 * no more available bytes, the constructor copies that map, and writeTo and toString walk the
 * copy. When the shared flag SftpFileAttributes.breakLoops is set, each of these loops stops after
 * its first extension.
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
import java.util.Map;

public class SshFxpVersion extends SftpPacket {

  public static final int TYPE = 2;

  public static SftpPacket readFrom(InputStream stream, String charset) throws IOException {
    boolean breakLoops = SftpFileAttributes.breakLoops;

    // No request id comes before the version, so this packet uses its own layout instead of the
    // id-first layout of the requests.
    int version = SshUint32.readIntFrom(stream);
    Map map = new HashMap();

    // extension name/data pairs fill the rest of the packet
    while (stream.available() > 0) {
      // Names are decoded with the charset while the data stays as raw bytes. A duplicate name
      // overwrites the earlier entry. The loop ends only when available() reports zero, so it
      // consumes whatever the stream still holds at that point.
      map.put(SshString.readValue(stream, charset), SshString.readValue(stream));
      if (breakLoops) {
        break;
      }
    }

    return new SshFxpVersion(version, map);
  }

  private final int version;
  /**
   * Holds its own copy of the caller's entries, so later puts or removes on the caller's map do
   * not reach the packet; getExtensions exposes this copy read-only.
   */
  private final Map extensions = new HashMap();

  public SshFxpVersion(int version, Map map) {
    super(TYPE);
    ArgChecks.checkNotNull(map);
    this.version = version;
    extensions.putAll(map);
  }

  public int getVersion() {
    return version;
  }

  public Map getExtensions() {
    return Collections.unmodifiableMap(extensions);
  }

  public void writeTo(OutputStream stream, String charset) throws IOException {
    boolean breakLoops = SftpFileAttributes.breakLoops;

    // Writes the type byte and the version directly, with no request id, which matches the layout
    // readFrom expects.
    ArgChecks.checkNotNull(stream);
    SshByte.writeIntTo(type, stream);
    SshUint32.writeIntTo(version, stream);

    for (Object o : extensions.entrySet()) {
      Map.Entry  entry = (Map.Entry) o;

      // Keys must be Strings and values byte arrays, the same types readFrom stores; any other
      // types fail these casts with a ClassCastException.
      SshString.writeValue((String) entry.getKey(), charset, stream);
      SshString.writeValue((byte[]) entry.getValue(), stream);
      if (breakLoops) {
        break;
      }
    }
  }

  public String toString() {
    boolean breakLoops = SftpFileAttributes.breakLoops;

    StringBuffer sb = new StringBuffer();
    sb.append("");
    sb.append("").append(version);

    for (Object extension : extensions.entrySet()) {
      Map.Entry entry = (Map.Entry) extension;
      sb.append("").append(entry.getKey());
      sb.append("");

      // With breakLoops set, the output ends after the first extension name and before its data.
      if (breakLoops){
        return sb.toString();
      }

      // Lists the data bytes as signed decimal values with a single space between them and none
      // after the last; for data {1, -2} this appends "1 -2", and empty data appends nothing.
      byte[] result = (byte[]) entry.getValue();
      int i = 0;
      do {
        if (breakLoops) {
          break;
        }
        if (i>=result.length) {
          break;
        }
        sb.append(result[i]);
        if (breakLoops) {
          break;
        }
        if (i<result.length - 1){
          sb.append(' ');
        }

        i++;
      }
      while (!breakLoops);
    }

    return sb.toString();
  }

}
