package com.elrorio.inet.mft.management.server;

/**
 * A version (major, minor) of a service's configuration or protocol.
 */
public class ServiceVersion {

    private final long major;
    private final long minor;

    public ServiceVersion(long major, long minor) {
        this.major = major;
        this.minor = minor;
    }

    public long getMajor() {
        return major;
    }

    public long getMinor() {
        return minor;
    }

    public String toString() {
        return major + "." + minor;
    }
}
