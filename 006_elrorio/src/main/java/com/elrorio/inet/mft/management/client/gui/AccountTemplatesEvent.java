package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Events relating to account templates.
 *
 */
public class AccountTemplatesEvent extends Event {

    private final String name;
    private final AccountTemplate[] templates;

    /**
     * Creates AccountTemplatesEvent
     *
     * @param context Current context
     * @param name Name of the templates
     * @param templates The actual templates
     */
    public AccountTemplatesEvent(EventContext context, String name, AccountTemplate[] templates) {
        super(context);
        Assert.isValidString(name);
        this.name = name;
        Assert.notNull(templates);
        this.templates = templates;
    }

    /**
     * Gets the name.
     *
     * @return Name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the actual templates
     *
     * @return Account templates
     */
    public AccountTemplate[] getTemplates() {
        return templates;
    }

    /**
     * Dispatches an account template event.
     */
    public void dispatch() {
        iterateHandlers();
    }

    /**
     * Fires an account template event.
     *
     * @param handler Listener to be notified of the event
     */
    protected void accept(EventHandler handler) {
        ((AccountTemplateListener) handler).handleAccountTemplates(this);
    }

}
