/*
 * Represents the SSH unimplemented message (type 3). It reads and writes a single uint32 message
 * number, held in a long so that every unsigned 32-bit value fits without turning negative. Read
 * errors propagate to the caller as IOException.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unimplemented message. Carries the number of the message that was not processed.
 */
public class SshMsgUnimplemented extends Message {

  public static final int TYPE = 3;

  private final long messageNo;

  public static SshMsgUnimplemented readFrom(InputStream in) throws IOException {
    ArgChecks.checkNotNull(in);
    long messageNo = SshUint32.readLongFrom(in);
    return new SshMsgUnimplemented(messageNo);
  }

  public static Message readFrom(SshReader in) throws IOException {
    ArgChecks.checkNotNull(in);
    long messageNo = in.readUint32();
    return new SshMsgUnimplemented(messageNo);
  }

  public SshMsgUnimplemented(long messageNo) {
    super(TYPE);
    // There is no range check, so a value outside 0 to 4294967295 is stored as given. What writeTo
    // then emits for it depends on SshUint32 or SshWriter.
    this.messageNo = messageNo;
  }

  public long getMessageNo() {
    return messageNo;
  }

  @Override
  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    SshUint32.writeLongTo(messageNo, out);
  }

  @Override
  public void writeTo(SshWriter out) throws IOException {
    super.writeTo(out);
    out.writeUint32(messageNo);
  }

  @Override
  public String toString() {
    return "" + messageNo;
  }
}
