/*
 * Disconnect reasons, each paired with a fixed numeric code held in code.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

public enum DisconnectReason {
    PROTOCOL_ERROR(2),
    KEY_EXCHANGE_FAILED(3),
    PROTOCOL_VERSION_NOT_SUPPORTED(8),
    BY_APPLICATION(11);

    public final int code;

    DisconnectReason(int code) {
        this.code = code;
    }
}
