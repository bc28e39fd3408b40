package com.elrorio.inet.smtp;

import java.util.EventObject;

/**
 * Fired when the SMTP server's reply was read.
 */
public class SmtpResponseEvent extends EventObject {

    private final String response;

    /**
     * The reply text is stored as read, without parsing its status code.
     */
    public SmtpResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
