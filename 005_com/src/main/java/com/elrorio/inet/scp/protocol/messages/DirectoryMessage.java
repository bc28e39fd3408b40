package com.elrorio.inet.scp.protocol.messages;

/** Enters a directory with the given name and mode. */
public class DirectoryMessage extends Message {

    public final String directoryName;
    public final String directoryMode;

    /**
     * Name and mode are kept as strings, unchecked; an EndDirectoryMessage closes the level.
     */
    public DirectoryMessage(String directoryName, String directoryMode) {
        this.directoryName = directoryName;
        this.directoryMode = directoryMode;
    }
}
