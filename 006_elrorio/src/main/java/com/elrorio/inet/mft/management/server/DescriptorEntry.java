/*
 * Immutable pairing of a ContextHandler with an enabled flag; the constructor rejects a null
 * handler through Assert.notNull before storing it.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ContextHandler;
import com.elrorio.util.Assert;

final class DescriptorEntry implements Entry {
  private final ContextHandler descriptor;
  private final boolean enabled;
  public DescriptorEntry(ContextHandler descriptor, boolean enabled) {
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
    this.enabled = enabled;
  }
  public ContextHandler getDescriptor() {
    return descriptor;
  }
  public boolean isEnabled() {
    return enabled;
  }
}
