package com.elrorio.inet.transfer.protocol.message;

/** A message with no body. */
public class EmptyMessage extends FtpMessage {
}
