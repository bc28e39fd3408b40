package com.elrorio.util.connection;

import com.elrorio.util.io.StreamCodec;

/**
 * A message connection whose messages pass through a codec that can be swapped while it runs.
 */
public interface QueuedMessageConnection<M> extends MessageConnection<M> {

  StreamCodec<M> getQueue();

  /**
   * Replaces the codec used for the messages that follow.
   */
  void setQueue(StreamCodec<M> codec);
}
