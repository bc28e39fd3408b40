package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Handles a StatisticsEvent (answers with a service's statistics).
 */
public interface ServiceEventHandler5 extends EventHandler {

    void handle(StatisticsEvent event);
}
