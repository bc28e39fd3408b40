package com.elrorio.inet.transfer.protocol.message;

/** Asks for the content of the file at a path. */
public class DownloadCommand extends FtpMessage {

    /**
     * Stored unchecked, so a null path is accepted here.
     */
    public final String path;

    public DownloadCommand(String path) {
        this.path = path;
    }
}
