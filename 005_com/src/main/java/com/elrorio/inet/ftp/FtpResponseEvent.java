package com.elrorio.inet.ftp;

/**
 * Raised when a reply of the FTP server has been read.
 */
public class FtpResponseEvent extends FtpEvent {

    /**
     * The reply as read from the server.
     */
    private final String response;

    public FtpResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public void accept(FtpListener listener) {
        // A null listener is ignored.
        if (listener == null) {
            return;
        }
        listener.responseReceived(this);
    }
}
