package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * A permission request carrying a class to be checked by
 * {@link LicenseAware} handlers.
 */
public class PermissionChecker extends PermissionRequest {
  /**
   * Constructs a new PermissionChecker using the specified context and requested class.
   * @param context The {@link EventContext} for this new event.
   * @param requestClass a non-null class that needs to be checked, {@link #getRequestedClass()}.
   */
  public PermissionChecker(EventContext context, Class requestClass) {
    super(context);
    Assert.notNull(requestClass);
    this.requestClass = requestClass;
  }
  
  /**
   * Returns the requested class to test.
   * @return The requested class.
   */
  public Class getRequestedClass() {
    return requestClass;
  }
  
  /**
   * Dispatches this event to all the interested handlers.
   * @throws PermissionException Thrown if event has been {@link #setDenied denied}.
   * @return This event.
   */
  public PermissionChecker check() throws PermissionException {
    iterateHandlers();
    assertNotDenied();
    return this;
  }
  
  protected void accept(final EventHandler eventHandler) {
    ((LicenseAware)eventHandler).onPermissionCheck(this);
  }
  
  private final Class requestClass;
}
