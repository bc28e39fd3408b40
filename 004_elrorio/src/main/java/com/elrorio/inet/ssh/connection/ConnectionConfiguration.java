/*
 * Holds the log level and output stream, defaulting to LogLevel.DEFAULT and System.out, and builds
 * an SshLogger from whatever values are set when createLogger is called.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.transport.SshLogger;
import com.elrorio.util.LogLevel;
import com.elrorio.util.ArgChecks;

import java.io.PrintStream;

/**
 * Container of connection configuration parameters.
 */
public class ConnectionConfiguration {
    /**
     * Volatile so a value set on one thread is seen by another thread that later reads it.
     */
    private volatile LogLevel loggerLevel = LogLevel.DEFAULT;
    private volatile PrintStream loggerStream = System.out;

    public LogLevel getLoggerLevel() {
        return loggerLevel;
    }

    public void setLoggerLevel(LogLevel loggerLevel) {
        ArgChecks.checkNotNull(loggerLevel);
        this.loggerLevel = loggerLevel;
    }

    public PrintStream getLoggerStream() {
        return loggerStream;
    }

    public void setLoggerStream(PrintStream loggerStream) {
        ArgChecks.checkNotNull(loggerStream);
        this.loggerStream = loggerStream;
    }

    public SshLogger createLogger() {
        // Passes the current field values, so later setter calls do not affect loggers already
        // created.
        return new SshLogger(loggerLevel, loggerStream);
    }
}
