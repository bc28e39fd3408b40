/*
 * Event that gathers Configuration objects from its handlers through setConfiguration. execute
 * runs the handlers, and getConfigurations returns everything gathered as a new array.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the default configuration of every service handler (DomainManager, on
 * GetDefaultConfigurationsMsg); the SFTP handler adds its algorithm lists as a second configuration.
 */
public class ConfigurationRequest extends Event {

    private final List configurations = new ArrayList();

    public ConfigurationRequest(EventContext context) {
        super(context);
    }

    /**
     * No duplicate check is made here, unlike the class-collecting events. Each non-null call adds
     * one entry, so one handler may add several configurations; null is dropped.
     */
    public void setConfiguration(Configuration configuration) {
        if (configuration != null) {
            configurations.add(configuration);
        }
    }

    public Configuration[] getConfigurations() {
        // The entries keep the order of the setConfiguration calls.
        return (Configuration[]) configurations.toArray(new Configuration[configurations.size()]);
    }

    public ConfigurationRequest execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).provideConfiguration(this);
    }

    public interface Handler extends EventHandler {
        void provideConfiguration(ConfigurationRequest request);
    }
}
