/*
 * Receives a message channel's decoded messages and its end-of-stream, error, close and timeout
 * events, each with the channel that raised it.
 */
package com.elrorio.util.connection;

public interface MessageChannelHandler<M> {

  void onMessage(AsyncMessageChannel<M> source, M message);

  void onEnd(AsyncMessageChannel<M> source);

  void onError(AsyncMessageChannel<M> source, Throwable error);

  void onClosed(AsyncMessageChannel<M> source);

  void onTimeout(AsyncMessageChannel<M> source);
}
