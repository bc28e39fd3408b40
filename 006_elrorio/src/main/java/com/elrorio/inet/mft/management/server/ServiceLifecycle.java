package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/** Answers ConfigurationResponder: the web server. */
public interface ServiceLifecycle extends EventHandler {

    /**
     * Every handler registered for ConfigurationResponder must implement this.
     */
    void sendConfiguration(ConfigurationResponder responder);
}
