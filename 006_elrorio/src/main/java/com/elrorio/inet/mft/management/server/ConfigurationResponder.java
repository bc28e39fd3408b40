/*
 * Event that asks its handlers, cast to ServiceLifecycle, for the web configuration; a handler
 * answers by calling respond with settings, login resources and logo data. fire runs the handlers
 * and returns the event. The getters then return the last answer given, or null for each value
 * when no handler answered.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the web server (a ServiceLifecycle, i.e. WebServer) for its web configuration, login resources and logo.
 */
public class ConfigurationResponder extends Event {

    private WebConfiguration settings;
    private TaggedProperties[] resources;
    private byte[] logoData;

    public ConfigurationResponder(EventContext context) {
        super(context);
    }

    public ConfigurationResponder fire() {
        iterateHandlers();
        return this;
    }

    /** Called by the web server with its current configuration. */
    public void respond(WebConfiguration settings, TaggedProperties[] resources, byte[] logoData) {
        // A later respond call overwrites all three values together, so they always come from the
        // same answer.
        this.settings = settings;
        this.resources = resources;
        this.logoData = logoData;
        setHandled();
    }

    public WebConfiguration getSettings() {
        return settings;
    }

    public TaggedProperties[] getResources() {
        return resources;
    }

    public byte[] getLogoData() {
        return logoData;
    }

    protected void accept(EventHandler handler) {
        ((ServiceLifecycle) handler).sendConfiguration(this);
    }
}
