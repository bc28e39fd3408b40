/*
 * Binds file descriptor events to an adapter: when the event's file is a remote virtual file
 * descriptor, the event gets a VirtualRemoteFileAdapter for it. Any other descriptor leaves the
 * event unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.EventContext;

public class VirtualFileActionHandler extends AbstractEventBinder {
    public VirtualFileActionHandler(EventContext context) {
        super(context);
    }

    public void handle(FileDescriptorEvent event) {
        VirtualFileDescriptor descriptor = event.getFile();
        if (descriptor instanceof VirtualRemoteFileDescriptor) {
            event.setHandler(new VirtualRemoteFileAdapter((VirtualRemoteFileDescriptor) descriptor));
        }
    }
}
