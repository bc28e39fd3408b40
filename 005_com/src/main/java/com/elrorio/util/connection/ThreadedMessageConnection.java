/*
 * Gives a blocking BufferedMessageConnection an asynchronous interface. subscribe() submits this
 * object to the executor, and that thread reads messages one at a time and passes each to the
 * handler. The loop keeps going through read timeouts and stops at end of stream or after close().
 * Any other throwable also ends it and is reported through onError. Writes run on the caller's
 * thread straight through the wrapped connection, and the codec accessors delegate to it too.
 */
package com.elrorio.util.connection;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.net.TransportAddress;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThreadedMessageConnection<M> implements AsyncMessageChannel<M>, QueuedMessageConnection<M>, Runnable {

  private final BufferedMessageConnection<M> connection;
  private final ExecutorService executor;
  private final AtomicBoolean closedFlag;
  /**
   * Set once end of stream has been seen, so the read loop exits after onEnd has been called.
   */
  private final AtomicBoolean ended;
  /**
   * Written by subscribe() before the executor submit, which gives the reader thread a consistent
   * view of it.
   */
  private MessageChannelHandler<M> handler;

  public ThreadedMessageConnection(RawConnection connection, StreamCodec<M> codec, ExecutorService executor) {
    this(new BufferedMessageConnection<M>(connection, codec), executor);
  }

  public ThreadedMessageConnection(BufferedMessageConnection<M> connection, ExecutorService executor) {
    ArgChecks.notNull(connection);
    this.connection = connection;
    ArgChecks.notNull(executor);
    this.executor = executor;
    closedFlag = new AtomicBoolean(false);
    ended = new AtomicBoolean(false);
  }

  @Override
  public long creationTime() {
    return connection.creationTime();
  }

  @Override
  public TransportAddress localAddress() {
    return connection.localAddress();
  }

  @Override
  public TransportAddress remoteAddress() {
    return connection.remoteAddress();
  }

  @Override
  public Map<Object, Object> attributes() {
    return connection.attributes();
  }

  @Override
  public boolean closed() {
    return closedFlag.get();
  }

  @Override
  public void close() {
    // The first close wins; it closes the wrapped connection and calls onClosed only if a handler
    // is subscribed.
    if (closedFlag.getAndSet(true)) {
      return;
    }
    connection.close();
    if (handler == null) {
      return;
    }
    handler.onClosed(this);
  }

  @Override
  public void subscribe(MessageChannelHandler<M> handler) throws ConnectionException {
    ArgChecks.notNull(handler);
    this.handler = handler;
    executor.submit(this);
  }

  @Override
  public void write(M value) throws ConnectionException {
    connection.write(value);
  }

  @Override
  public void run() {
    try {
      while (true) {
        // Both flags are checked before every read, so close() or end of stream stops the loop at
        // the next pass, not in the middle of a read.
        if (closedFlag.get()) {
          return;
        }
        if (ended.get()) {
          return;
        }
        readOne();
      }

    } catch (Throwable e) {
      notifyError(e);
    }
  }

  public RawConnection getConnection() {
    return connection.getConnection();
  }

  @Override
  public StreamCodec<M> getQueue() {
    return connection.getQueue();
  }

  @Override
  public void setQueue(StreamCodec<M> codec) {
    connection.setQueue(codec);
  }

  @Override
  public String toString() {
    return connection.toString();
  }

  private void readOne() throws Exception {
    try {
      M message = connection.read();
      handler.onMessage(this, message);

    } catch (ReadTimeoutException e) {
      if (closedFlag.get()) {
        return;
      }
      handler.onTimeout(this);

    } catch (EOFException e) {
      if (closedFlag.get()) {
        return;
      }
      ended.set(true);
      handler.onEnd(this);
    }
  }

  private void notifyError(Throwable error) {
    // Errors that surface after close() are dropped instead of reported.
    if (closedFlag.get()) {
      return;
    }
    handler.onError(this, error);
  }
}
