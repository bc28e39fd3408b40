/*
 * Event that carries a changed e-mail service configuration, together with a Properties object, to
 * every registered Handler. broadcast runs the handlers and returns nothing, so the caller gets no
 * answer back.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

/**
 * Tells the server's parts that the e-mail service configuration was changed (EmailServiceHandler;
 * 002's EmailServiceConfigurationChangedEvent).
 */
public class ConfigurationBroadcaster extends Event {

    private final EmailServiceConfiguration configuration;
    private final Properties properties;

    /**
     * Both arguments go through Assert.notNull before they are kept.
     */
    public ConfigurationBroadcaster(EventContext context, EmailServiceConfiguration configuration, Properties properties) {
        super(context);
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(properties);
        this.properties = properties;
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns the same Properties object to every handler, so a change one handler makes is seen
     * by the handlers after it.
     */
    public Properties getProperties() {
        return properties;
    }

    public void broadcast() {
        iterateHandlers();
    }

    /**
     * A registered handler that is not a Handler fails here with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).emailServiceConfigurationChanged(this);
    }

    public interface Handler extends EventHandler {
        void emailServiceConfigurationChanged(ConfigurationBroadcaster event);
    }
}
