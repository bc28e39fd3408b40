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

    /**
     * As a licence limit (the edition policies, EventHandlerImpl): the number allowed, major, while the licence
     * has not expired; none (0) once its expiry date has passed.
     */
    public long getLimit(java.util.Date expiryDate, long duration) {
        // Example: major 5 with an expiry date already passed gives 0. With no expiry date (null)
        // or a future one it gives 5. duration plays no part.
        return expiryDate != null && expiryDate.getTime() < System.currentTimeMillis() ? 0 : major;
    }

    /** True when value goes beyond the limit. */
    public boolean isExceeded(long value, java.util.Date expiryDate, long duration) {
        // With a limit of 5, a value of 5 is allowed and 6 is exceeded. Once expired, any value
        // above 0 is exceeded.
        return value > getLimit(expiryDate, duration);
    }

    public String toString() {
        return major + "." + minor;
    }
}
