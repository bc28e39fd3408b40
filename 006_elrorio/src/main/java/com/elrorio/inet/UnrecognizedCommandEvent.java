package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/**
 * A command line the FTP command table could not turn into a command (no codec knows its keyword: 500).
 */
public class UnrecognizedCommandEvent extends Command {

    private final String line;

    public UnrecognizedCommandEvent(Session session, String line) {
        super(session);
        this.line = line;
    }

    public String getLine() {
        return line;
    }

    public String getName() {
        // The whole raw line serves as the name, so toString logs it as received.
        return line;
    }

    public String getParametersString() {
        // Empty, so the line is not repeated in the log text.
        return "";
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(UnrecognizedCommandEvent event);
    }
}
