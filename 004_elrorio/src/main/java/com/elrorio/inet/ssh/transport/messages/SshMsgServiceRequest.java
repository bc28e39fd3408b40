/*
 * Represents the SSH service-request message (type 5), whose payload is one service name string.
 * Both readFrom overloads let an IOException propagate to the caller rather than substituting a
 * default. The stream paths convert between bytes and text with the charset named by the first
 * entry of strings.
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
 * Request service message.
 */
public class SshMsgServiceRequest extends Message {

  public static final int TYPE = 5;

  private static final String[] strings = new String[]{"".intern(), "".intern()};
  private final String serviceName;

  public static SshMsgServiceRequest readFrom(InputStream in) throws IOException {
    ArgChecks.checkNotNull(in);
    byte[] data = SshString.readValue(in);
    // An unsupported charset name surfaces here as UnsupportedEncodingException, which is an
    // IOException, so it leaves through the declared throws clause.
    String serviceName = new String(data, strings[0x0]);
    return new SshMsgServiceRequest(serviceName);
  }

  public static Message readFrom(SshReader in) throws IOException {
    ArgChecks.checkNotNull(in);
    String serviceName = in.readString();
    return new SshMsgServiceRequest(serviceName);
  }

  public SshMsgServiceRequest(String serviceName) {
    super(TYPE);
    // Rejecting null here lets getServiceName and both writeTo overloads rely on a non-null name.
    ArgChecks.checkNotNull(serviceName);
    this.serviceName = serviceName;
  }

  public String getServiceName() {
    return serviceName;
  }

  @Override
  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    SshString.writeValue(serviceName.getBytes(strings[0x0]), out);
  }

  @Override
  public void writeTo(SshWriter out) throws IOException {
    super.writeTo(out);
    out.writeString(serviceName);
  }

  @Override
  public String toString() {
    return strings[0x1] + serviceName;
  }

}
