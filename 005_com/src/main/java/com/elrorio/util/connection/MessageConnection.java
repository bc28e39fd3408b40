package com.elrorio.util.connection;

/**
 * A connection that carries whole messages of type {@code M}.
 */
public interface MessageConnection<M> extends Connection {

  /**
   * Sends one whole message; failures surface as ConnectionException.
   */
  void write(M value) throws ConnectionException;
}
