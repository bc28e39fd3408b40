package com.elrorio.ftcl;

/**
 * Raised when the command line of a shell cannot be read; its message tells the usage.
 */
public class SettingsException extends Exception {

    /**
     * Only the message is kept; no cause is chained to it.
     */
    public SettingsException(String message) {
        super(message);
    }
}
