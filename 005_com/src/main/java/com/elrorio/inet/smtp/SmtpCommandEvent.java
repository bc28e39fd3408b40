package com.elrorio.inet.smtp;

import java.util.EventObject;

/**
 * Fired when a command was sent to the SMTP server.
 */
public class SmtpCommandEvent extends EventObject {

    /**
     * Held exactly as passed to the constructor; the event does not parse it.
     */
    private final String command;

    public SmtpCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
