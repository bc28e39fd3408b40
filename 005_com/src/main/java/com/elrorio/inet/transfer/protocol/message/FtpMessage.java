package com.elrorio.inet.transfer.protocol.message;

/** A message of the transfer session protocol; each kind travels through its codec in inet.codec. */
public abstract class FtpMessage {
}
