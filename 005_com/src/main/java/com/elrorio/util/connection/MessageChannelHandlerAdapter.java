/*
 * Gives every MessageChannelHandler callback an empty body, so a subclass overrides only the
 * events it needs; any event it does not override, errors included, is silently dropped.
 */
package com.elrorio.util.connection;

public class MessageChannelHandlerAdapter<M> implements MessageChannelHandler<M> {

  @Override
  public void onMessage(AsyncMessageChannel<M> source, M message) {
  }

  @Override
  public void onEnd(AsyncMessageChannel<M> source) {
  }

  @Override
  public void onError(AsyncMessageChannel<M> source, Throwable error) {
  }

  @Override
  public void onClosed(AsyncMessageChannel<M> source) {
  }

  @Override
  public void onTimeout(AsyncMessageChannel<M> source) {
  }
}
