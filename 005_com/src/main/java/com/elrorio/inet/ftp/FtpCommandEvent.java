package com.elrorio.inet.ftp;

/**
 * Raised when a command is sent to the FTP server.
 */
public class FtpCommandEvent extends FtpEvent {

    private final String command;

    public FtpCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public void accept(FtpListener listener) {
        // A null listener is ignored, so callers may dispatch without checking whether one is
        // registered.
        if (listener == null) {
            return;
        }
        listener.commandSent(this);
    }
}
