/*
 * Domain event that carries one service descriptor to its bound ConfigEventHandler3 listeners
 * through onNotification.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ServiceDescriptorEvent
  extends AbstractDomainEvent
{
  /**
   * Cannot be null, because the constructor rejects null through Assert.
   */
  private final ServiceDescriptor descriptor;
  
  public ServiceDescriptorEvent(MftDomain domain, ServiceDescriptor descriptor)
  {
    super(domain);
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }
  
  public ServiceDescriptor getDescriptor()
  {
    return descriptor;
  }
  
  /**
   * Each handler bound to this event type must implement ConfigEventHandler3, or this cast throws
   * a ClassCastException.
   */
  protected void accept(EventHandler handler)
  {
    ((ConfigEventHandler3)handler).onNotification(this);
  }
}
