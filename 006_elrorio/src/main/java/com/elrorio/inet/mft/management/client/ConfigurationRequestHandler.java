/*
 * Receives ConfigurationRequestEvent; a handler answers by calling the event's setResult.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

public interface ConfigurationRequestHandler extends EventHandler {

    void handleConfigurationRequest(ConfigurationRequestEvent event);
}
