/*
 * Represents the SSH ignore message (type 2), whose payload is a single length-prefixed byte
 * string. It can be read from a raw InputStream or an SshReader, and written through the matching
 * writeTo overload after the base class writes its own part. accept routes it to a
 * TransportMessageDispatcher.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ignore message.
 */
public class SshMsgIgnore extends Message implements TransportDispatchable {

  public static final int TYPE = 2;

  private final byte[] data;

  public static SshMsgIgnore readFrom(InputStream in) {
    // Any exception while reading, not only IOException, yields a message with empty data instead
    // of reaching the caller.
    try {
      byte[] data = SshString.readValue(in);
      return new SshMsgIgnore(data);
    } catch (Exception e) {
      return new SshMsgIgnore(new byte[0]);
    }
  }

  public static Message readFrom(SshReader in) throws IOException {
    ArgChecks.checkNotNull(in);
    byte[] data = in.readStringAsByteArray();
    return new SshMsgIgnore(data);
  }

  public SshMsgIgnore(byte[] data) {
    super(TYPE);
    ArgChecks.checkNotNull(data);
    // The array is kept by reference, so getData returns this same array rather than a copy.
    this.data = data;
  }

  public byte[] getData() {
    return data;
  }

  @Override
  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    SshString.writeValue(data, out);
  }

  @Override
  public void writeTo(SshWriter out) throws IOException {
    super.writeTo(out);
    out.writeString(data);
  }

  public boolean accept(TransportMessageDispatcher transportMessageDispatcher) {
    return transportMessageDispatcher.onSshMsgIgnore(this);
  }

  @Override
  public String toString() {
    return "";
  }
}
