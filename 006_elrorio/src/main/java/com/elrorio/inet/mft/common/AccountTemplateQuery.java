/*
 * Asks a domain for the account template of a given name: bound handlers receive the query through
 * findTemplate, one answers with setTemplate, and fire returns the query or throws HandleException
 * when none answered.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/** Asks a domain's account template service for the template of that name. */
public class AccountTemplateQuery extends Event {

    private final String name;
    /**
     * Of type com.elrorio.inet.vfs.AccountTemplate, not this package's interface of the same name;
     * null until a handler answers.
     */
    private AccountTemplate template;

    public AccountTemplateQuery(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    public void setTemplate(AccountTemplate template) {
        // A null template is refused, so a handler cannot mark the query handled here without one.
        Assert.notNull(template);
        this.template = template;
        setHandled();
    }

    /** HandleException when the domain has no template of that name. */
    public AccountTemplateQuery fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).findTemplate(this);
    }

    public interface Handler extends EventHandler {
        void findTemplate(AccountTemplateQuery query);
    }
}
