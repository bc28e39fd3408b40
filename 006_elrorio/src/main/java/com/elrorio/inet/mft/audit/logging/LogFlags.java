package com.elrorio.inet.mft.audit.logging;

/** switch the obfuscated database-log queries read; takes no part in querying */
final class LogFlags {

    /**
     * Static state only; the private constructor prevents instances.
     */
    static int mode;

    private LogFlags() {
    }
}
