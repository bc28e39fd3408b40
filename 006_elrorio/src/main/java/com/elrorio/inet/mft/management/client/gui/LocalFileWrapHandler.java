/*
 * Wraps file events whose descriptor is a VirtualLocalFileDescriptor in a LocalFileEntry handler.
 * Events carrying any other kind of descriptor are left unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.EventContext;

public class LocalFileWrapHandler extends AbstractEventBinder {

  public LocalFileWrapHandler(EventContext parent) {
    super(parent);
  }

  public void handle(FileDescriptorEvent fileEvent) {
    VirtualFileDescriptor fileDescriptor = fileEvent.getFile();
    if (fileDescriptor instanceof VirtualLocalFileDescriptor) {
      VirtualLocalFileDescriptor local = (VirtualLocalFileDescriptor) fileDescriptor;
      fileEvent.setHandler(new LocalFileEntry(local));
    }
  }
}
