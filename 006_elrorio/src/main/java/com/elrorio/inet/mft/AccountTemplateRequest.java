/*
 * Keeps a domain's account templates in memory, loaded from the service descriptor and written
 * back by populate; it answers template queries and applies store and delete commands bound on the
 * domain context. Changes to the map are synchronized on this object, while events are fired
 * outside that lock.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.AccountTemplateQuery;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;

import java.util.Map;
import java.util.TreeMap;

/**
 * A domain's account template service: the named templates accounts are made from (by the manager, and by
 * the external authentication services on a user's first login).
 */
public class AccountTemplateRequest extends AbstractMftComponent
        implements AccountTemplateQuery.Handler, StoreAccountTemplateCommand.Handler, DeleteAccountTemplateCommand.Handler {

    private final MftDomain domain;
    /**
     * Keyed by template name, so populate returns templates sorted by name and a later template of
     * the same name replaces an earlier one.
     */
    private final Map templates = new TreeMap();

    public AccountTemplateRequest(MftDomain domain, AccountTemplateServiceDescriptor descriptor) {
        super(domain);
        this.domain = domain;
        AccountTemplate[] list = descriptor.getTemplates();
        for (int i = 0; i < list.length; i++) {
            templates.put(list[i].getName(), list[i]);
        }
        // Binding comes last, after the map is filled, so no query is answered from an empty map.
        bindEvents();
    }

    /** Writes the templates into the service's descriptor. */
    public synchronized void populate(AccountTemplateServiceDescriptor descriptor) {
        descriptor.setTemplates((AccountTemplate[]) templates.values().toArray(new AccountTemplate[templates.size()]));
    }

    public synchronized void findTemplate(AccountTemplateQuery query) {
        AccountTemplate template = (AccountTemplate) templates.get(query.getName());
        if (template != null) {
            // The query gets a new AccountTemplate built from the stored one, not the map's
            // instance; an unknown name leaves the query unanswered.
            query.setTemplate(new AccountTemplate(template));
        }
    }

    public void storeTemplate(StoreAccountTemplateCommand command) {
        synchronized (this) {
            // A template with the same name is replaced.
            templates.put(command.getTemplate().getName(), new AccountTemplate(command.getTemplate()));
        }
        // Marking handled and firing the event happen after the lock is released, so the event's
        // handlers run without this object's lock.
        command.setHandled();
        new DomainStoppingEvent(domain).fire();
    }

    public void deleteTemplate(DeleteAccountTemplateCommand command) {
        synchronized (this) {
            // Removing an unknown name changes nothing, but the command is still marked handled
            // and the event is still fired.
            templates.remove(command.getName());
        }
        command.setHandled();
        new DomainHaltedEvent(domain).fire();
    }

    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(AccountTemplateQuery.class, this);
        context.bind(StoreAccountTemplateCommand.class, this);
        context.bind(DeleteAccountTemplateCommand.class, this);
    }

    /**
     * Own bindings are removed before the superclass unbinds, the reverse of bindEvents.
     */
    protected synchronized void unbindEvents() {
        context.unbind(AccountTemplateQuery.class, this);
        context.unbind(StoreAccountTemplateCommand.class, this);
        context.unbind(DeleteAccountTemplateCommand.class, this);
        super.unbindEvents();
    }
}
