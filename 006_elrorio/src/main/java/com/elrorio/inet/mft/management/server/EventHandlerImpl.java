package com.elrorio.inet.mft.management.server;

/**
 * The licence policy of a product edition (ServerApplication registers one per licence type with
 * HandlerRegistry; LicenseEnforcer applies the one of the installed licence): the session, account-count
 * and connection limits, the service classes the edition allows, and its feature switches.
 */
public interface EventHandlerImpl {

    ServiceVersion getSessionLimit();

    ServiceVersion getCountLimit();

    ServiceVersion getConnectionLimit();

    /** The service component classes the edition allows. */
    Class[] getAllowedTypes();

    boolean isKeystoreAllowed();

    /** Whether account quotas are allowed. */
    boolean getOptions();

    boolean isUiSelectionAllowed();

    boolean isEmailFileAllowed();

    /**
     * isAllowed and isExcluded are separate answers; nothing here derives one from the other.
     */
    boolean isAllowed(Class type);

    boolean isExcluded(Class type);
}
