package com.elrorio.inet.scp.protocol.messages;

/** Leaves the directory entered by the last {@link DirectoryMessage}. */
public class EndDirectoryMessage extends Message {
}
