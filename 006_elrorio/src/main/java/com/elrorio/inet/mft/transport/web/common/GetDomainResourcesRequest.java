/*
 * Event that asks handlers for the localized text resources of a domain, split by whether the
 * applet interface or the HTML one is wanted. Domain, locale and interface choice are fixed when
 * it is built. fire runs the handlers, and the answering handler calls setResources, which stores
 * the result and marks the event handled.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Locale;

public class GetDomainResourcesRequest extends Event {
    private final Locale locale;
    private final String domain;
    private final boolean appletUi;
    private TaggedProperties resources;

    /**
     * The domain must pass Assert.isValidString and the locale must be non-null. Either failure
     * stops construction before any handler can see a half-built request.
     */
    public GetDomainResourcesRequest(EventContext context, String domain, Locale locale, boolean appletUi) {
        super(context);
        Assert.isValidString(domain);
        this.domain = domain;
        Assert.notNull(locale);
        this.locale = locale;
        this.appletUi = appletUi;
    }

    public String getDomain() {
        return domain;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean isAppletUi() {
        return appletUi;
    }

    /**
     * Null until some handler calls setResources, so check for null after fire.
     */
    public TaggedProperties getResources() {
        return resources;
    }


    /**
     * Null is rejected first, so the handled mark is set only together with a real value.
     */
    public void setResources(TaggedProperties resources) {
        Assert.notNull(resources);
        this.resources = resources;
        setHandled();
    }

    public GetDomainResourcesRequest fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((Handler)eventHandler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetDomainResourcesRequest event);
    }
}
