package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Unknown message type.  When a message is received that belongs to an unknown type, then this
 * message is used. All the data after the message type is stored and can be later retrieved.
 *
 * @see #getData()
 */
public class SshMsgUnknown extends Message implements TransportDispatchable {

  private final byte[] data;

  /**
   * Creates a new unknown message with the specified type and with the specified data.
   *
   * @param type the message type
   * @param data the message data
   */
  public SshMsgUnknown(int type, byte[] data) {
    super(type);
    ArgChecks.checkNotNull(data);
    this.data = data;
  }

  /**
   * Returns the data this message stores.
   *
   * @return the data stored on the unknown message
   */
  public byte[] getData() {
    return data;
  }

  @Override
  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    out.write(data);
  }

  @Override
  public void writeTo(SshWriter out) throws IOException {
    super.writeTo(out);
    out.write(data);
  }

  public boolean accept(TransportMessageDispatcher transportMessageDispatcher) {
    return transportMessageDispatcher.onSshMsgUnknown(this);
  }

  @Override
  public String toString() {
    return "" + type;
  }

}
