package com.elrorio.inet.mft.audit.logging;

/** The settings of a domain's file audit log (FileLogSink): verbosity, file format and rotation. */
public interface LogSink extends LogStrategyProvider {

    /**
     * Verbosity and parser are settings alongside the rotation strategy inherited from
     * LogStrategyProvider.
     */
    boolean isVerbose();

    void setVerbose(boolean verbose);

    LogFileParser getParser();

    void setParser(LogFileParser parser);
}
