/*
 * Holds a domain's database log settings: the log configuration, the database service descriptor,
 * and whether the database is enabled. of() fills all three, and createDefault() makes an empty
 * instance. The configuration and the descriptor can be replaced later through the setters.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;

/** The settings of a domain's database log (LogManager): its configuration and the database it writes to. */
public class DBLogSettings {

    private LogConfiguration configuration;
    private DBLogServiceDescriptor descriptor;
    /**
     * Fixed when the instance is made; unlike the other two fields it has no setter.
     */
    private final boolean dbEnabled;

    private DBLogSettings(LogConfiguration configuration, DBLogServiceDescriptor descriptor, boolean dbEnabled) {
        this.configuration = configuration;
        this.descriptor = descriptor;
        this.dbEnabled = dbEnabled;
    }

    public static DBLogSettings of(LogConfiguration configuration, DBLogServiceDescriptor descriptor, boolean dbEnabled) {
        return new DBLogSettings(configuration, descriptor, dbEnabled);
    }

    /** empty settings for a database log to store its own in (LogManager.storeSettings) */
    public static DBLogSettings createDefault() {
        // Both objects start as null and the database is off, so a reader must check for null
        // before using the configuration or the descriptor.
        return new DBLogSettings(null, null, false);
    }

    public LogConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(LogConfiguration configuration) {
        this.configuration = configuration;
    }

    public DBLogServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(DBLogServiceDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public boolean isDbEnabled() {
        return dbEnabled;
    }
}
