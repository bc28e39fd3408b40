/*
 * Callback pair for an acceptor: one call for each accepted connection and one for each error,
 * each naming the acceptor that raised it.
 */
package com.elrorio.util.connection;

public interface AcceptorListener<C extends Connection> {

  void onAccept(Acceptor<C> source, C connection);

  void onError(Acceptor<C> source, Throwable error);
}
