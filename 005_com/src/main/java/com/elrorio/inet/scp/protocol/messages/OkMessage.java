package com.elrorio.inet.scp.protocol.messages;

/** The single zero byte that acknowledges a step. */
public class OkMessage extends Message {
}
