/*
 * Turns an asynchronous byte connection into a message channel. Outgoing values are encoded by the
 * codec into a reusable buffer, then written and flushed in one call. Incoming byte chunks are
 * appended to a read buffer and decoded repeatedly until no complete message remains. Each raw
 * event is forwarded to the subscribed MessageChannelHandler, but once close() has set the closed
 * flag, end, error, close and timeout events are dropped. subscribe() must be called before use,
 * because this object registers itself with the raw connection only there and the handler is
 * called without a null check.
 */
package com.elrorio.util.connection;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.ByteSliceInputStream;
import com.elrorio.util.io.GrowableByteArrayOutputStream;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AsyncBufferedMessageConnection<M> implements AsyncMessageChannel<M>, QueuedMessageConnection<M>, RawConnectionHandler {

  private final AsyncRawConnection connection;
  /**
   * Not final: setQueue can swap the codec, and the next write or decode attempt uses the new one.
   */
  private StreamCodec<M> codec;
  private final GrowableByteArrayOutputStream writeBuffer;
  /**
   * Holds received bytes that have not yet formed a complete message; bytes are removed from the
   * front only after a successful decode.
   */
  private final GrowableByteArrayOutputStream readBuffer;
  /**
   * Read view over readBuffer; it is re-pointed with setBuffer after every change to readBuffer,
   * because the growable buffer's backing array may change.
   */
  private final ByteSliceInputStream readStream;
  /**
   * Set once by close(); the callbacks check it so they stay silent about events that arrive
   * during or after a local close.
   */
  private final AtomicBoolean closedFlag;
  private MessageChannelHandler<M> handler;

  public AsyncBufferedMessageConnection(AsyncRawConnection connection, StreamCodec<M> codec) {
    ArgChecks.notNull(connection);
    this.connection = connection;
    ArgChecks.notNull(codec);
    this.codec = codec;
    writeBuffer = new GrowableByteArrayOutputStream();
    readBuffer = new GrowableByteArrayOutputStream();
    readStream = new ByteSliceInputStream(readBuffer.getBuffer());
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
    // getAndSet lets only the first close() proceed, and it sets the flag before the raw
    // connection closes, so a raw onClosed fired by that call returns early instead of reporting
    // ConnectionClosedException.
    if (closedFlag.getAndSet(true)) {
      return;
    }
    connection.close();
    // Closing before subscribe() is allowed; there is then no handler to notify.
    if (handler == null) {
      return;
    }
    handler.onClosed(this);
  }

  @Override
  public void subscribe(MessageChannelHandler<M> handler) throws ConnectionException {
    ArgChecks.notNull(handler);
    // The handler is stored before registering with the raw connection, so a callback that arrives
    // immediately already finds it.
    this.handler = handler;
    connection.subscribe(this);
  }

  @Override
  public void write(M value) throws ConnectionException {
    try {
      codec.write(value, writeBuffer);
      connection.write(writeBuffer.getBuffer(), 0, writeBuffer.size());
      connection.flush();

    } catch (Exception e) {
      // wrap passes a ConnectionException through unchanged and wraps anything else.
      throw ConnectionException.wrap(e);

    } finally {
      // Reset even on failure, so bytes from a partly encoded value are never sent with the next
      // write.
      writeBuffer.reset();
    }
  }

  @Override
  public void onData(AsyncRawConnection source, byte[] buffer, int offset, int length) {
    readBuffer.write(buffer, offset, length);
    // Re-points the view at the whole buffer from offset 0, so a message left half read by an
    // earlier attempt is decoded again from its first byte.
    readStream.setBuffer(readBuffer.getBuffer(), 0, readBuffer.size());
    try {
      M message;
      // One chunk may complete several messages; each is delivered in order, and a trailing
      // partial message stays buffered for the next chunk.
      while ((message = readMessage()) != null) {
        handler.onMessage(this, message);
      }

    } catch (Exception e) {
      // A decode or handler failure after a local close is swallowed instead of reported.
      if (closedFlag.get()) {
        return;
      }
      handler.onError(this, e);
    }
  }

  @Override
  public void onEnd(AsyncRawConnection source) {
    if (closedFlag.get()) {
      return;
    }
    handler.onEnd(this);
  }

  @Override
  public void onError(AsyncRawConnection source, Throwable error) {
    if (closedFlag.get()) {
      return;
    }
    handler.onError(this, error);
  }

  @Override
  public void onClosed(AsyncRawConnection source) {
    if (closedFlag.get()) {
      return;
    }
    // The raw side closed without close() being called here, so the handler sees it as an error,
    // not as onClosed.
    handler.onError(this, new ConnectionClosedException());
  }

  @Override
  public void onTimeout(AsyncRawConnection source) {
    if (closedFlag.get()) {
      return;
    }
    handler.onTimeout(this);
  }

  public AsyncRawConnection getConnection() {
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

  // Decodes one message from the buffered bytes and drops the consumed bytes; null when no complete message is buffered.
  private M readMessage() throws IOException {
    try {
      // An empty view means there is nothing to decode, so the codec is not called.
      if (readStream.available() == 0) {
        return null;
      }
      M result = codec.read(readStream);
      // Treats available() as the unread remainder: with 10 buffered bytes and a 6-byte message, 4
      // remain, so 6 are discarded and the view is reset over the 4 left over.
      int consumed = readBuffer.size() - readStream.available();
      readBuffer.discardFirst(consumed);
      readStream.setBuffer(readBuffer.getBuffer(), 0, readBuffer.size());
      return result;

    } catch (EOFException | java.io.EOFException e) {
      return null;
    }
  }
}
