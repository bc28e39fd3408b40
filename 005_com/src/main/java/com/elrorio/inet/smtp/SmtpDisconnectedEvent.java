package com.elrorio.inet.smtp;

import java.util.EventObject;

/**
 * Fired when the connection to the SMTP server is closed.
 */
public class SmtpDisconnectedEvent extends EventObject {

    private final String hostname;

    /**
     * The hostname is stored as given and is not checked for null.
     */
    public SmtpDisconnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }
}
