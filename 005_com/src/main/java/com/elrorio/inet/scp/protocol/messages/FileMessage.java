package com.elrorio.inet.scp.protocol.messages;

/** Announces a file: its mode, its length and its name; the content follows. */
public class FileMessage extends Message {

    public final String fileName;
    public final long fileLength;
    public final String fileMode;

    /**
     * fileLength is the number of content bytes that follow; the mode stays a string and is not
     * checked.
     */
    public FileMessage(String fileName, long fileLength, String fileMode) {
        this.fileName = fileName;
        this.fileLength = fileLength;
        this.fileMode = fileMode;
    }
}
