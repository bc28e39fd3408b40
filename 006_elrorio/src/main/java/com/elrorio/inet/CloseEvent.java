/*
 * Holds the reason code, description and language tag of a disconnect message in final fields.
 * fire sends the message to the peer through the inherited send, while accept delivers it to a
 * CloseHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/**
 * The SSH disconnect message: reason code, description and its language tag.
 */
public class CloseEvent extends Command {

    private final int reason;
    private final String description;
    private final String language;

    public CloseEvent(Session session, int reason, String description, String language) {
        super(session);
        this.reason = reason;
        this.description = description;
        this.language = language;
    }

    public int getReason() {
        return reason;
    }

    public String getDescription() {
        return description;
    }

    public String getLanguage() {
        return language;
    }

    public Session getMessageBinding() {
        return getSession();
    }

    public String getName() {
        // The name is always the empty string.
        return "";
    }

    /** Sends the message to the peer. */
    public void fire() {
        send();
    }

    /**
     * The handler must be a CloseHandler; any other type raises ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((CloseHandler) handler).handleClose(this);
    }
}
