package com.elrorio.inet.transfer.protocol.message;

/** Names the host and port of a data connection, with the bytes that secure it. */
public class PortCommand extends FtpMessage {

    public final String host;
    public final int port;
    public final byte[] data;

    /**
     * The array is kept as given, not copied. The port is not range checked.
     */
    public PortCommand(String host, int port, byte[] data) {
        this.host = host;
        this.port = port;
        this.data = data;
    }
}
