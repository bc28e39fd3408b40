package com.elrorio.util.resources;

/**
 * A named resource (e.g. a remote FTP, SFTP or WebDAV server a domain may use) and how long it may be kept.
 */
public interface ResourceDescriptor {

    /**
     * The name the resource is known by.
     */
    String getName();

    /** Milliseconds the resource may be kept open, or null for no limit. */
    Long getTimeToLive();
}
