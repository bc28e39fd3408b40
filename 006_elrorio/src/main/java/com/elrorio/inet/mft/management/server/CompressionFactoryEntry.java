package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.EventHandlerEntry;
import com.elrorio.util.Assert;

/**
 * A compression registered with the SFTP service and whether it is offered by default.
 */
final class CompressionFactoryEntry implements Entry {
  private final EventHandlerEntry descriptor;
  private final boolean enabled;
  /**
   * The descriptor is required. enabled only marks whether the compression is offered by default.
   */
  public CompressionFactoryEntry(EventHandlerEntry descriptor, boolean enabled) {
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
    this.enabled = enabled;
  }
  public EventHandlerEntry getDescriptor() {
    return descriptor;
  }
  public boolean isEnabled() {
    return enabled;
  }
}
