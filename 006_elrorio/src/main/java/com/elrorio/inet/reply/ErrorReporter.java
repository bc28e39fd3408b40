package com.elrorio.inet.reply;

import com.elrorio.inet.Session;
import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * An FTP reply: a three-digit code and its text (several lines when the text holds line breaks).
 * send() hands it to the session's writer (the FTP command table writes it as RFC 959 reply lines).
 */
public class ErrorReporter extends Command {

    private final int code;
    private final String message;

    public ErrorReporter(Session session, int code, String message) {
        super(session);
        Assert.notNull(message);
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return Integer.toString(code);
    }

    public String getParametersString() {
        return message;
    }

    protected void accept(EventHandler handler) {
        // replies are written, not handled
    }
}
