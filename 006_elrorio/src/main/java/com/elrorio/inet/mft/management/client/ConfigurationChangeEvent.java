/*
 * Carries a new configuration and its password-omitted flag to ConfigurationChangeHandler
 * instances through iterateHandlers. dispatch runs the handlers and returns the same event. Unlike
 * the request events, nothing here marks it handled, and dispatch never throws when no handler is
 * registered.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Gives the manager client new connection settings to use and save.
 */
public class ConfigurationChangeEvent extends Event {

    private final ManagerConfiguration configuration;

    /**
     * True when the password is to be left out of what is saved.
     */
    private final boolean passwordOmitted;

    public ConfigurationChangeEvent(EventContext context, ManagerConfiguration configuration, boolean passwordOmitted) {
        super(context);
        this.configuration = configuration;
        this.passwordOmitted = passwordOmitted;
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isPasswordOmitted() {
        return passwordOmitted;
    }

    public ConfigurationChangeEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * The cast means a handler of another type found for this event would raise
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ConfigurationChangeHandler) handler).handleConfigurationChange(this);
    }
}
