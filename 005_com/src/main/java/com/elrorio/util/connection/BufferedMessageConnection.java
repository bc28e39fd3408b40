/*
 * Blocking message connection over a RawConnection. Reads and writes run the codec directly
 * against stream adapters of the raw connection, so each read() blocks until the codec has pulled
 * a whole message. Stream failures are translated into the connection exception types for
 * timeouts, end of stream, write failures and everything else. close() closes the raw connection
 * once and notifies nobody.
 */
package com.elrorio.util.connection;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.net.TransportAddress;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BufferedMessageConnection<M> implements ReadableMessageConnection<M>, QueuedMessageConnection<M> {

  private final RawConnection connection;
  private StreamCodec<M> codec;
  private final OutputStream output;
  private final InputStream input;
  private final AtomicBoolean closedFlag;

  public BufferedMessageConnection(RawConnection connection, StreamCodec<M> codec) {
    ArgChecks.notNull(connection);
    this.connection = connection;
    ArgChecks.notNull(codec);
    this.codec = codec;
    // The adapters add no buffering, so every codec read or write goes straight to the raw
    // connection.
    input = new RawConnectionInputStream(this.connection);
    output = new RawConnectionOutputStream(this.connection);
    closedFlag = new AtomicBoolean(false);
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
    // Only the first call closes the raw connection; later calls return at once.
    if (closedFlag.getAndSet(true)) {
      return;
    }
    connection.close();
  }

  @Override
  public M read() throws ConnectionException {
    try {
      return codec.read(input);

    } catch (InterruptedIOException e) {
      throw new ReadTimeoutException(e);

    } catch (java.io.EOFException e) {
      throw new Connection.EOFException();

    } catch (Exception e) {
      throw ConnectionException.wrap(e);
    }
  }

  @Override
  public void write(M value) throws ConnectionException {
    try {
      codec.write(value, output);
      // Flushed after each value so the whole encoded message reaches the raw connection before
      // write returns.
      output.flush();

    } catch (Exception e) {
      throw new WriteException(e);
    }
  }

  public RawConnection getConnection() {
    return connection;
  }

  @Override
  public StreamCodec<M> getQueue() {
    return codec;
  }

  @Override
  public void setQueue(StreamCodec<M> codec) {
    ArgChecks.notNull(codec);
    this.codec = codec;
  }

  @Override
  public String toString() {
    return connection.toString();
  }
}
