package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Removes the account template of that name from a domain. */
public class DeleteAccountTemplateCommand extends Event {

    private final String name;

    public DeleteAccountTemplateCommand(EventContext domain, String name) {
        super(domain);
        // A null name is refused here, before any handler sees it.
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** EventNotHandledException when the domain has no account template service. */
    public DeleteAccountTemplateCommand execute() {
        iterateHandlers();
        // Throws EventNotHandledException when no handler marked it handled. A name with no
        // template still counts as handled.
        checkHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).deleteTemplate(this);
    }

    public interface Handler extends EventHandler {
        void deleteTemplate(DeleteAccountTemplateCommand command);
    }
}
