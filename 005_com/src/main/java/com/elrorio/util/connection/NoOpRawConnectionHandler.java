/*
 * Raw connection handler whose callbacks all do nothing; it is package-private and exposed to
 * other code through the RawConnectionHandler.NO_OP constant.
 */
package com.elrorio.util.connection;

final class NoOpRawConnectionHandler implements RawConnectionHandler {

  @Override
  public void onData(AsyncRawConnection source, byte[] buffer, int offset, int length) {
  }

  @Override
  public void onEnd(AsyncRawConnection source) {
  }

  @Override
  public void onError(AsyncRawConnection source, Throwable error) {
  }

  @Override
  public void onClosed(AsyncRawConnection source) {
  }

  @Override
  public void onTimeout(AsyncRawConnection source) {
  }
}
