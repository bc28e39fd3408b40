package com.elrorio.inet.mft;

/**
 * A service a subsystem runs beside the domains (SubsystemEventHandler, ServiceHolder): started and stopped with it.
 */
public interface ManagedService {

    /**
     * Called when the subsystem starts; may throw any exception.
     */
    void start() throws Exception;

    /**
     * Called when the subsystem stops; declares no checked exception.
     */
    void stop();
}
