package com.elrorio.inet.mft.audit.logging;

/** Gives a file audit log its rotation strategy and takes it back (FileLogSink). */
public interface LogStrategyProvider {

    LogStrategy createStrategy();

    /**
     * The counterpart of createStrategy: takes a strategy back to store its settings.
     */
    void applyStrategy(LogStrategy strategy);
}
