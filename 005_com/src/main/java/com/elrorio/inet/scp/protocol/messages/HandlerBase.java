package com.elrorio.inet.scp.protocol.messages;

/** Base of the handlers that commands accept. */
public interface HandlerBase {
}
