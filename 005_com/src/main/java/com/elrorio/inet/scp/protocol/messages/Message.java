package com.elrorio.inet.scp.protocol.messages;

/** A message of the SCP protocol exchanged on the channel once the remote scp runs. */
public abstract class Message {
}
