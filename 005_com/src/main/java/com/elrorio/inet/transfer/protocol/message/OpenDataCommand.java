package com.elrorio.inet.transfer.protocol.message;

/** Opens a data transfer of the file at a path: its time and a flag. */
public class OpenDataCommand extends FtpMessage {

    public final String path;
    public final long time;
    public final boolean flag;

    /**
     * All three values are stored as given, and the path may be null.
     */
    public OpenDataCommand(String path, long time, boolean flag) {
        this.path = path;
        this.time = time;
        this.flag = flag;
    }
}
