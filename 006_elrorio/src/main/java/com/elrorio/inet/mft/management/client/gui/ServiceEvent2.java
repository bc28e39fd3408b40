/*
 * Event that asks handlers to supply a ServiceEditor for a named service descriptor. dispatch
 * walks the handlers, each cast to EventResultHandler and given this event. A handler answers by
 * calling setPanel, which marks the event handled, and checkHandled runs once every handler has
 * been visited.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceEvent2 extends Event {
  private final String name;
  private final ServiceDescriptor descriptor;
  /**
   * Stays null until some handler calls setPanel.
   */
  private ServiceEditor panel;

  public ServiceEvent2(EventContext context, String name, ServiceDescriptor descriptor) {
    super(context);
    Assert.notNull(name);
    this.name = name;
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public String getName() {
    return name;
  }

  public ServiceDescriptor getDescriptor() {
    return descriptor;
  }

  public ServiceEditor getPanel() {
    return panel;
  }

  public void setPanel(ServiceEditor panel) {
    Assert.notNull(panel);
    this.panel = panel;
    setHandled();
  }

  /**
   * Returns this event so a caller can chain getPanel directly after dispatch.
   */
  public ServiceEvent2 dispatch() {
    iterateHandlers();
    checkHandled();
    return this;
  }

  /**
   * A handler that is not an EventResultHandler makes this cast throw ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((EventResultHandler) handler).handleResult(this);
  }
}
