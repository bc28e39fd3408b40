/*
 * Message connection that pushes incoming messages and lifecycle events to a handler passed to
 * subscribe instead of being read by the caller.
 */
package com.elrorio.util.connection;

public interface AsyncMessageChannel<M> extends MessageConnection<M> {

  void subscribe(MessageChannelHandler<M> handler) throws ConnectionException;
}
