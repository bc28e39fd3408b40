package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CommandHandler5;
import com.elrorio.util.Assert;

/**
 * A cipher registered with the SFTP service and whether it is offered by default.
 */
final class CipherFactoryEntry implements Entry {
  private final CommandHandler5 descriptor;
  private final boolean enabled;
  /**
   * The descriptor is required. enabled only marks whether the cipher is offered by default.
   */
  public CipherFactoryEntry(CommandHandler5 descriptor, boolean enabled) {
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
    this.enabled = enabled;
  }
  public CommandHandler5 getDescriptor() {
    return descriptor;
  }
  public boolean isEnabled() {
    return enabled;
  }
}
