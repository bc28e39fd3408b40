package com.elrorio.inet.mft.management.server;

/**
 * A service request failed because the licence or a restriction does not permit the service.
 */
public class PermissionDeniedResult extends ErrorResult {

    /**
     * Carries no detail; the type alone tells the caller the cause.
     */
    public PermissionDeniedResult() {
    }
}
