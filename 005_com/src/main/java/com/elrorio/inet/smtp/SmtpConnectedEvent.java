package com.elrorio.inet.smtp;

import java.util.EventObject;

/**
 * Fired when the connection to the SMTP server is made.
 */
public class SmtpConnectedEvent extends EventObject {

    /**
     * Held exactly as passed to the constructor; the event does not resolve it.
     */
    private final String hostname;

    public SmtpConnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }
}
