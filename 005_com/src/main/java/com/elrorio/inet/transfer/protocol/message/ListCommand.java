package com.elrorio.inet.transfer.protocol.message;

/** Asks for the listing of a path. */
public class ListCommand extends FtpMessage {

    public final String path;

    /**
     * Stored unchecked, so a null path is accepted here.
     */
    public ListCommand(String path) {
        this.path = path;
    }
}
