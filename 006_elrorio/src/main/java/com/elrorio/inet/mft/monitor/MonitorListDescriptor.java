package com.elrorio.inet.mft.monitor;

/** Takes a list of directory monitors. */
public interface MonitorListDescriptor {

    /**
     * DirectoryMonitorService passes a fresh array, in the order the monitors were first stored.
     */
    void setMonitors(DirectoryMonitor[] monitors);
}
