/*
 * Models the SFTP request of type 17 that asks for the attributes of a path. readFrom reads the
 * request id, decodes the path with the given charset, builds the packet through the public
 * constructor and then sets the id. writeTo mirrors that layout after the superclass header, and
 * accept sends the packet to the dispatcher's stat handler.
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

  public final static int TYPE = 17;

  private final String path;

  /**
   * Same layout as the other path requests: a uint32 id followed by a single string.
   */
  public static SftpPacket readFrom(InputStream stream, String charset) throws IOException{
    long id = SshUint32.readLongFrom(stream);
    SftpPacket packet;
    packet = new SshFxpStat(SshString.readValue(stream, charset));
    packet.setId(id);
    return packet;
  }

  public SshFxpStat(String path){
    super(TYPE);
    ArgChecks.checkNotNull((Object) path);
    this.path = path;
  }

  public String getPath(){
    return path;
  }

  public void writeTo(OutputStream stream, String charset) throws IOException{
    super.writeTo(stream, charset);
    SshString.writeValue(path, charset, stream);
  }

  public SftpPacket accept(PacketDispatcher dispatcher) throws IOException{
    ArgChecks.checkNotNull(dispatcher);
    return dispatcher.onSshFxpStat(this);
  }

  public String toString(){
    return new StringBuffer().append("").append(path).toString();
  }

}
