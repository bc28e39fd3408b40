package com.elrorio.inet.ftp;

/**
 Class FtpConnectedEvent represents an event which occurs when a connection
 to a remote FTP site is established.
 */
public class FtpConnectedEvent extends FtpEvent {
    private String hostname;
    private static final String prefix = "";

    public FtpConnectedEvent(Object obj, String hostname) {
        super(obj);
        this.hostname = hostname;
    }

    public String getHostname() {
        return(hostname);
    }

    @Override
    public void accept(FtpListener fl) {
        if (fl == null) {
            return;
        }
        fl.connected(this);
    }

    @Override
    public String toString() {
        return(prefix + hostname);
    }
}
