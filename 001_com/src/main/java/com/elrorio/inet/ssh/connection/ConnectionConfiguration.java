/*
 * Holds the logging level and output stream that SshLogger objects are built from; both fields are
 * volatile so a setter on one thread is seen by others, and createLogger uses the values current
 * at the call, with setters rejecting null.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.transport.SshLogger;
import com.elrorio.util.Level;
import com.elrorio.util.ArgChecks;

import java.io.PrintStream;

public class ConnectionConfiguration {

  private volatile Level loggerLevel = com.elrorio.util.Level.FOUR;
  private volatile PrintStream loggerStream = System.out;

  public Level getLoggerLevel() {
    return loggerLevel;
  }

  public void setLoggerLevel(final Level loggerLevel) {
    ArgChecks.checkNotNull(loggerLevel);
    this.loggerLevel = loggerLevel;
  }

  public PrintStream getLoggerStream() {
    return loggerStream;
  }

  public void setLoggerStream(final PrintStream loggerStream) {
    ArgChecks.checkNotNull(loggerStream);
    this.loggerStream = loggerStream;
  }

  public SshLogger createLogger() {
    return new SshLogger(loggerLevel, loggerStream);
  }

}
