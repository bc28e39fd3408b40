package com.elrorio.inet.proxy.socks.protocol.v5.messages;

/**
 * A message of the SOCKS 5 protocol (RFC 1928) or of its password sub-negotiation (RFC 1929).
 */
public abstract class Message {
}
