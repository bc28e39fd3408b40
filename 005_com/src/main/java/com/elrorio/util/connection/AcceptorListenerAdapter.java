/*
 * Implements both acceptor callbacks as empty methods, so a subclass overrides only the one it
 * needs and the other event is silently ignored.
 */
package com.elrorio.util.connection;

public class AcceptorListenerAdapter<C extends Connection> implements AcceptorListener<C> {

  @Override
  public void onAccept(Acceptor<C> source, C connection) {
  }

  @Override
  public void onError(Acceptor<C> source, Throwable error) {
  }
}
