package com.elrorio.inet.proxy.socks.protocol.v4.messages;

/**
 * Result codes of a SOCKS 4 reply.
 */
public enum CommandResult {

    REQUEST_GRANTED(90);

    public final int code;

    CommandResult(int code) {
        this.code = code;
    }
}
