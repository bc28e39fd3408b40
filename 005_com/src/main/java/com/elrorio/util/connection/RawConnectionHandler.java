/*
 * Callbacks through which an asynchronous raw connection pushes received byte ranges and its end,
 * error, close and timeout events.
 */
package com.elrorio.util.connection;

public interface RawConnectionHandler {

  /**
   * Shared do-nothing handler; as an interface field it is implicitly public, static and final.
   */
  RawConnectionHandler NO_OP = new NoOpRawConnectionHandler();

  void onData(AsyncRawConnection source, byte[] buffer, int offset, int length);

  void onEnd(AsyncRawConnection source);

  void onError(AsyncRawConnection source, Throwable error);

  void onClosed(AsyncRawConnection source);

  void onTimeout(AsyncRawConnection source);
}
