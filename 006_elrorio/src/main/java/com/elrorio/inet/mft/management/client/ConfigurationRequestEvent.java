/*
 * A handler answers this request by calling setResult, which stores the configuration and flag
 * together and marks the event handled. dispatch only runs the handlers and returns the event. It
 * does not check isHandled, so with no answer the caller gets a null configuration and false.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the manager client for its connection settings and whether the password is left out of the saved file.
 */
public class ConfigurationRequestEvent extends Event {

    private ManagerConfiguration configuration;

    private boolean passwordOmitted;

    public ConfigurationRequestEvent(EventContext context) {
        super(context);
    }

    public void setResult(ManagerConfiguration configuration, boolean passwordOmitted) {
        this.configuration = configuration;
        this.passwordOmitted = passwordOmitted;
        setHandled();
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * isEnabled and getSettings both return the password-omitted flag.
     */
    public boolean isEnabled() {
        return passwordOmitted;
    }

    public boolean getSettings() {
        return passwordOmitted;
    }

    public ConfigurationRequestEvent dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ConfigurationRequestHandler) handler).handleConfigurationRequest(this);
    }
}
