package com.elrorio.inet.transfer.protocol.message;

/** The first command of a session: the protocol version the client speaks. */
public class HelloCommand extends FtpMessage {

    public final int version;

    /**
     * Any version is accepted here, with no check on which are valid.
     */
    public HelloCommand(int version) {
        this.version = version;
    }
}
