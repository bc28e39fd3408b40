package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.PacketFactory;
import com.elrorio.util.Assert;

/**
 * A MAC registered with the SFTP service and whether it is offered by default.
 */
final class MacFactoryEntry implements Entry {
  private final PacketFactory descriptor;
  private final boolean enabled;
  /**
   * The descriptor must not be null. enabled only decides whether the MAC is offered by default.
   */
  public MacFactoryEntry(PacketFactory descriptor, boolean enabled) {
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
    this.enabled = enabled;
  }
  public PacketFactory getDescriptor() {
    return descriptor;
  }
  public boolean isEnabled() {
    return enabled;
  }
}
