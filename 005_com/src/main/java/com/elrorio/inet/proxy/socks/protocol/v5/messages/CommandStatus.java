package com.elrorio.inet.proxy.socks.protocol.v5.messages;

/**
 * Status codes of a SOCKS 5 reply.
 */
public enum CommandStatus {

    /**
     * Only success is named; any other reply code stays a plain int in CommandResponse.status.
     */
    SUCCEEDED(0);

    public final int code;

    CommandStatus(int code) {
        this.code = code;
    }
}
