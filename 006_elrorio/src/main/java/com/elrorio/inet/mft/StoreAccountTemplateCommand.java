package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Adds or replaces (by name) an account template of a domain. */
public class StoreAccountTemplateCommand extends Event {

    private final AccountTemplate template;

    public StoreAccountTemplateCommand(EventContext domain, AccountTemplate template) {
        super(domain);
        // The template must not be null; its name is not checked here.
        Assert.notNull(template);
        this.template = template;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    /** EventNotHandledException when the domain has no account template service. */
    public StoreAccountTemplateCommand execute() {
        iterateHandlers();
        // Throws EventNotHandledException when no handler marked it handled, so a domain without a
        // template service fails here.
        checkHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).storeTemplate(this);
    }

    public interface Handler extends EventHandler {
        void storeTemplate(StoreAccountTemplateCommand command);
    }
}
