/*
 * Carries a new web configuration, tagged property resources and the logo bytes to handlers:
 * execute runs the inherited handler iteration and accept casts each handler to Handler and calls
 * handle.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Tells the web components (e.g. the security filter) that the web configuration has changed. */
public class WebResourcesUpdater extends Event {

    private final WebConfiguration configuration;
    private final TaggedProperties[] resources;
    private final byte[] logoData;

    public WebResourcesUpdater(EventContext context, WebConfiguration configuration, TaggedProperties[] resources, byte[] logoData) {
        super(context);
        this.configuration = configuration;
        this.resources = resources;
        // None of the three values is null-checked, and the arrays are kept as passed, so handlers
        // share the caller's references.
        this.logoData = logoData;
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public TaggedProperties[] getResources() {
        return resources;
    }

    public byte[] getLogoData() {
        return logoData;
    }

    public void execute() {
        // Returns nothing, unlike the request events; handlers give no answer back through this
        // object.
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(WebResourcesUpdater event);
    }
}
