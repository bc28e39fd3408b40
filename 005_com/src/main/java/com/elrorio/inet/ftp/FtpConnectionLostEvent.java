/*
 * Carries the host name of the server whose control connection broke and, through accept, hands
 * itself to a listener's connectionLost; a null listener is skipped.
 */
package com.elrorio.inet.ftp;

/**
 * Raised when the control connection to the FTP server broke.
 */
public class FtpConnectionLostEvent extends FtpEvent {

    private final String hostname;

    public FtpConnectionLostEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    @Override
    public void accept(FtpListener listener) {
        if (listener == null) {
            return;
        }
        listener.connectionLost(this);
    }
}
