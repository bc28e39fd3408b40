package com.elrorio.inet.mft.transport;

import com.elrorio.inet.IdentificationString;
import com.elrorio.inet.Session;
import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/**
 * An identification line exchanged on an SSH session, as the message the transport events report.
 */
public class StringListPanel extends Command {

    private final IdentificationString identification;

    public StringListPanel(Session session, IdentificationString identification) {
        super(session);
        this.identification = identification;
    }

    /**
     * The command name is the whole identification line as text, so the transport events report
     * that line as the command.
     */
    public String getName() {
        return identification.toString();
    }

    /**
     * Left empty: dispatching this command calls no handler.
     */
    protected void accept(EventHandler handler) {
    }
}
