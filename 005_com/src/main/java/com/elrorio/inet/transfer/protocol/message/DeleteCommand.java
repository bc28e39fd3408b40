package com.elrorio.inet.transfer.protocol.message;

/** Deletes the file at a path. */
public class DeleteCommand extends FtpMessage {

    /**
     * Stored unchecked, so a null path is accepted here.
     */
    public final String path;

    public DeleteCommand(String path) {
        this.path = path;
    }
}
