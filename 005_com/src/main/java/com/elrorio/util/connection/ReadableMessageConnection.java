package com.elrorio.util.connection;

/**
 * A message connection read by its user, one message per call.
 */
public interface ReadableMessageConnection<M> extends MessageConnection<M> {

  /**
   * Returns the next message; each call reads exactly one.
   */
  M read() throws ConnectionException;
}
