package com.elrorio.inet.mft.resources;

import com.elrorio.util.resources.ResourceDescriptor;

/**
 * A remote server a domain may use as a resource (FTP, SFTP, WebDAV).
 */
public interface RemoteResourceDescriptor extends ResourceDescriptor {

    String getHost();

    int getPort();

    String getUsername();

    String getPassword();

    /**
     * Returns the remote type, so a copy keeps the host, port and credential accessors.
     */
    RemoteResourceDescriptor copy();
}
