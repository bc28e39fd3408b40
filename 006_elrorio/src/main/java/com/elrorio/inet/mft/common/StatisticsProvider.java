/*
 * StatisticsCollector.accept casts handlers to this type, then calls reportStatistics.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface StatisticsProvider extends EventHandler {

    void reportStatistics(StatisticsCollector collector);
}
