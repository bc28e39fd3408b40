package com.elrorio.inet.transfer.protocol.message;

/** Sets the modification time of the file at a path. */
public class SetTimeCommand extends FtpMessage {

    public final String path;
    public final long time;

    /**
     * Both values are stored unchecked, and the path may be null.
     */
    public SetTimeCommand(String path, long time) {
        this.path = path;
        this.time = time;
    }
}
