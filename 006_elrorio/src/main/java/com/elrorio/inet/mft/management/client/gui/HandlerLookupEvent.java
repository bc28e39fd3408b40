/*
 * Event that asks handlers for an EditorPanel matching an event class and a handler class.
 * dispatch offers the event to the handlers and then checks that it was handled; a handler answers
 * through setResult.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class HandlerLookupEvent extends Event {
  private final Class eventClass;
  private final Class handlerClass;
  private EditorPanel result;

  public HandlerLookupEvent(EventContext context, Class eventClass, Class handlerClass) {
    super(context);
    Assert.notNull(eventClass);
    this.eventClass = eventClass;
    Assert.notNull(handlerClass);
    this.handlerClass = handlerClass;
  }

  public Class getEventClass() {
    return eventClass;
  }

  public Class getHandlerClass() {
    return handlerClass;
  }

  public EditorPanel getResult() {
    return result;
  }

  public void setResult(EditorPanel result) {
    Assert.notNull(result);
    this.result = result;
    // Storing a result also marks the event handled, which the checkHandled step in dispatch then
    // relies on.
    setHandled();
  }

  protected void accept(EventHandler handler) {
    ((StatusEventHandler) handler).handle(this);
  }

  public HandlerLookupEvent dispatch() {
    iterateHandlers();
    checkHandled();
    return this;
  }

}
