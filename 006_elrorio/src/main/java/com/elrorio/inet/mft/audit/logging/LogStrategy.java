package com.elrorio.inet.mft.audit.logging;

import java.io.File;

/** When a file audit log begins a new file, and which (daily, weekly, monthly, by size). */
public interface LogStrategy {

    String getDirectory();

    File nextLogFile();

    /**
     * When this returns true, the log should move on to nextLogFile.
     */
    boolean shouldRotate(File file);
}
