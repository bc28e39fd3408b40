/*
 * Raised from a channel-open-failure message, keeping its additional info as the message and its
 * numeric reason code, one of the OpenFailures values.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;

public class OpenFailureException extends ConnectionException {

  private final long reasonCode;

  public OpenFailureException(final SshMsgChannelOpenFailure msg) {
    super(msg.getAdditionalInfo());
    reasonCode = msg.getReasonCode();
  }

  public long getReasonCode() {
    return reasonCode;
  }
}
