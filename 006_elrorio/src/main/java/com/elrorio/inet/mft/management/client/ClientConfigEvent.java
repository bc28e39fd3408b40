/*
 * Carries client configuration through the event system: metrics, themes, locales, supported
 * locales, and handler and event classes. dispatch passes the event to each bound handler and then
 * calls checkHandled. A handler fills the event by calling set, which stores all six arrays and
 * marks the event handled. Any getter whose array was never set returns null.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.util.Locale;

/**
 * Client config event implementation.
 */
public class ClientConfigEvent extends Event {

    private Metrics[] metrics;
    private ThemeInfo[] themes;
    private Locale[] locales;
    private Locale[] supportedLocales;
    private Class[] handlerClasses;
    private Class[] eventClasses;

    public ClientConfigEvent(EventContext eventcontext) {
        super(eventcontext);
    }

    public Metrics[] getMetrics() {
        return metrics;
    }

    public ThemeInfo[] getThemes() {
        return themes;
    }

    public Locale[] getLocales() {
        return locales;
    }

    public Locale[] getSupportedLocales() {
        return supportedLocales;
    }

    public Class[] getHandlerClasses() {
        return handlerClasses;
    }

    public Class[] getEventClasses() {
        return eventClasses;
    }

    /**
     * Each array is checked for null before it is stored, so a failed check partway through leaves
     * the earlier fields assigned. The arrays are kept by reference.
     */
    public void set(Metrics[] metrics, ThemeInfo[] themes, Locale[] copy1, Locale[] copy2, Class[] handlerClasses, Class[] eventClasses) {
        boolean branchFlag = ClientSession.branchFlag;
        Assert.notNull(metrics);
        this.metrics = metrics;
        Assert.notNull(themes);
        this.themes = themes;
        Assert.notNull(copy1);
        this.locales = copy1;
        Assert.notNull(copy2);
        this.supportedLocales = copy2;
        Assert.notNull(handlerClasses);
        this.handlerClasses = handlerClasses;
        Assert.notNull(eventClasses);
        this.eventClasses = eventClasses;
        // The event is marked handled only after all six arrays have passed their checks.
        setHandled();
        if (Event.flag) {
            ClientSession.branchFlag = !branchFlag;
        }
    }

    /**
     * Returns the event itself, so a caller can read the getters straight after dispatch.
     */
    public ClientConfigEvent dispatch() {
        iterateHandlers();
        checkHandled();
        return this;
    }

    /**
     * Each bound handler is cast to ClientConfigHandler, so a handler bound here under another
     * type fails with ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ClientConfigHandler) eventHandler).handle(this);
    }

}
