package com.elrorio.inet.transfer.protocol.message;

/** Aborts the transfer with the given id. */
public class AbortCommand extends FtpMessage {

    /**
     * Any int is accepted. No range check is made here.
     */
    public final int value;

    public AbortCommand(int value) {
        this.value = value;
    }
}
