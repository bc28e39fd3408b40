/*
 * Receives ConfigurationChangeEvent through that event's accept method.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

public interface ConfigurationChangeHandler extends EventHandler {

    void handleConfigurationChange(ConfigurationChangeEvent event);
}
