/*
 * Byte connection whose incoming data and events are pushed to a RawConnectionHandler given to
 * subscribe.
 */
package com.elrorio.util.connection;

public interface AsyncRawConnection extends ByteConnection {

  void subscribe(RawConnectionHandler handler) throws ConnectionException;
}
