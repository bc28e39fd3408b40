package com.elrorio.inet.mft.monitor;

/** Holds a list of directory monitors. */
public interface MonitorListSource {

    /**
     * Read once, when DirectoryMonitorService is built. A null array makes the constructor throw.
     */
    DirectoryMonitor[] getMonitors();
}
