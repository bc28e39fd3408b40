/*
 * Adapts a connected WebDavTransferClient and its descriptor to FileTransferResource, passing both
 * to the superclass constructor.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.WebDavTransferClient;
import com.elrorio.util.resources.ResourceDescriptor;

public class WebDavTransferResource extends FileTransferResource {
    public WebDavTransferResource(ResourceDescriptor descriptor, WebDavTransferClient client) {
        super(descriptor, client);
    }

    public boolean isClosed() {
        this.close();
        return true;
    }
}
